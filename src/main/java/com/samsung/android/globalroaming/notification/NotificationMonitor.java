/*
 * Keeps one shared monitor that posts the app's roaming notifications through the system
 * NotificationManager and records each posted one in mDatas, so that updateNotification can later
 * rebuild and re-post all of them from the recorded data. Two createNotification overloads feed
 * that list: one takes literal title, text and an optional picture, and the other takes string
 * resource ids plus an order name or product. Resource-based entries are resolved again against
 * the Context given to updateNotification, while mOrderName and mProduct hold the latest values
 * passed in. removeNotificationByID, clearAllNotifications and releaseNotificationMonitor only
 * change the recorded list and the singleton, not what is already shown.
 */
package com.samsung.android.globalroaming.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.ProductUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationMonitor {

    /**
     * These ids are also the NotificationManager notify ids, so posting twice with one id replaces
     * the visible notification while mDatas gains a second record for it.
     */
    public static final int NOTIFY_ID_RESERVED_ORDER = 1000; //reserved order reminder

    public static final int NOTIFY_ID_IN_USE_ORDER = 1001; //in use stage reminder

    public static final int NOTIFY_ID_IN_USE_ORDER_WARNING = 1002; //in use warning reminder

	public static final int NOTIFY_ID_RECOMMEND_USE = 1003;

    /**
     * The two admin ids use caller-supplied text and an optional bitmap instead of resource ids.
     */
    public static final int NOTIFY_ID_ADMIN_PLUS_INTERNAL = 2000;

    public static final int NOTIFY_ID_ADMIN_PLUS_EXTERNAL = 2001;

	private static volatile NotificationMonitor notiMonitor = null;

	/**
	 * Latest order name passed for NOTIFY_ID_IN_USE_ORDER; updateNotification formats every in-use
	 * record with this one value.
	 */
	private String mOrderName = null;

    private Product mProduct = null;
	/**
	 * Records in posting order; only ids handled by the switch statements are ever added.
	 */
	private List<MyNotification> mDatas = null;

	private NotificationMonitor() {
		mDatas = new ArrayList<MyNotification>();
	}

    public static synchronized NotificationMonitor getInstance() {
		if (notiMonitor == null) {
			notiMonitor = new NotificationMonitor();
		}
		return notiMonitor;
	}

    /**
     * Only the two admin ids are recorded and styled here; any other id still posts with plain
     * title and text but has no record, so updateNotification will not re-post it.
     */
    public void createNotification(Context context, int notifyId, String title, String msg, Bitmap bm, PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(context);
        switch (notifyId) {
            case NOTIFY_ID_ADMIN_PLUS_INTERNAL:
            case NOTIFY_ID_ADMIN_PLUS_EXTERNAL: {
                LogUtil.d("createNotification notifyId:" + notifyId);
                mDatas.add(new MyNotification(notifyId, title, msg, bm, pendingIntent));

                // With a bitmap, the expanded view shows the picture and uses msg as its summary
                // line.
                if (null != bm) {
                    Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(title).setSummaryText(msg).bigPicture(bm);
                    builder.setStyle(bigPictureStyle);
                } else {
                    builder.setStyle(new Notification.BigTextStyle().bigText(msg));
                }
                break;
            }
        }
        // Applied for every id; auto-cancel removes the notification when the user taps it.
        builder.setContentTitle(title).setContentText(msg).setSmallIcon(R.drawable.roaming_notify);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notifyId, notification);
    }

	/**
	 * For an id outside the four cases, nothing is recorded and title and msg stay null, yet a
	 * notification is still posted.
	 */
	public void createNotification(Context mContext, int notifyID, int titleID, int msgID, String orderName, PendingIntent pendingIntent, Product product) {
		Notification.Builder builder = new Notification.Builder(mContext);
		String title = null;
		String msg = null;
		switch (notifyID) {
        case NOTIFY_ID_RESERVED_ORDER: {
                mDatas.add(new MyNotification(notifyID, titleID, msgID, null, pendingIntent));
                title = mContext.getString(titleID);
                msg = mContext.getString(msgID);
            }
			break;
        // The order name is kept in the monitor rather than in the record, which stores only the
        // resource ids.
        case NOTIFY_ID_IN_USE_ORDER: {
                mOrderName = orderName;
                mDatas.add(new MyNotification(notifyID, titleID, msgID, null, pendingIntent));
                title = mContext.getString(titleID);
                msg = mContext.getString(msgID, orderName);
            }
			break;
        case NOTIFY_ID_IN_USE_ORDER_WARNING: {
                mDatas.add(new MyNotification(notifyID, titleID, msgID, null, pendingIntent));
                title = mContext.getString(titleID);
                msg = mContext.getString(msgID);
            }
			break;
        // The title resource is formatted with the app name, and the body comes from
        // getContentText, which falls back to a no-product text when product is null.
        case NOTIFY_ID_RECOMMEND_USE: {
                mProduct = product;
                mDatas.add(new MyNotification(notifyID, titleID, msgID, mProduct, pendingIntent));
                title = mContext.getString(titleID, mContext.getString(R.string.app_name));
                msg = getContentText( mContext, product);
			}
			break;
		default:
			break;
		}
		// This overload always uses the big-text style, so long messages can be expanded.
		builder.setContentTitle(title).setContentText(msg).setStyle(new Notification.BigTextStyle().bigText(msg)).setSmallIcon(R.drawable.roaming_notify);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);

		Notification notification = builder.build();
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifyID, notification);
	}

	/**
	 * Rebuilds each recorded notification from current resources; one builder is reused, and each
	 * pass sets style, title, text and intent again before building.
	 */
	public void updateNotification(Context context) {
    	LogUtil.d("updateNotification()");
		Notification.Builder builder = new Notification.Builder(context);
		String title = null;
		String msg = null;

		// Records with the same id are each re-posted in order, so the last one stays visible.
		for (int i = 0; i < mDatas.size(); i++) {
			MyNotification myNotification = mDatas.get(i);
			int notifyID = myNotification.getMyNotificationID();
			switch (notifyID) {
            case NOTIFY_ID_RESERVED_ORDER: {
                    title = context.getString(myNotification.getMyNotificationTitleId());
                    msg = context.getString(myNotification.getMyNotificationMsgId());
                    builder.setStyle(new Notification.BigTextStyle().bigText(msg));
				}
				break;
            case NOTIFY_ID_IN_USE_ORDER: {
                    title = context.getString(myNotification.getMyNotificationTitleId());
                    msg = context.getString(myNotification.getMyNotificationMsgId(), mOrderName);
                    builder.setStyle(new Notification.BigTextStyle().bigText(msg));
				}
				break;
            case NOTIFY_ID_IN_USE_ORDER_WARNING: {
                    title = context.getString(myNotification.getMyNotificationTitleId());
                    msg = context.getString(myNotification.getMyNotificationMsgId());
                    builder.setStyle(new Notification.BigTextStyle().bigText(msg));
				}
				break;
            case NOTIFY_ID_RECOMMEND_USE: {
                    title = context.getString(myNotification.getMyNotificationTitleId(),
                            context.getString(R.string.app_name));
                    msg = getContentText(context, myNotification.getCurrentProduct());
                    builder.setStyle(new Notification.BigTextStyle().bigText(msg));
                }
                break;
            case NOTIFY_ID_ADMIN_PLUS_INTERNAL:
            case NOTIFY_ID_ADMIN_PLUS_EXTERNAL: {
                    title = myNotification.getMyNotificationTitle();
                    msg = myNotification.getMyNotificationMsg();
                    if (null != myNotification.getMyNotificationBitmap()) {
                        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                        bigPictureStyle.setBigContentTitle(title)
                                .setSummaryText(msg)
                                .bigPicture(myNotification.getMyNotificationBitmap());
                        builder.setStyle(bigPictureStyle);
                    } else {
                        builder.setStyle(new Notification.BigTextStyle().bigText(msg));
                    }
                }
                break;
			default:
				break;
			}

            LogUtil.d("updateNotification() notifyID:" + notifyID);
            builder.setContentTitle(title).setContentText(msg).setSmallIcon(R.drawable.roaming_notify);
			builder.setContentIntent(myNotification.getMyNotificationPendingIntent());
			builder.setAutoCancel(true);

			Notification notification = builder.build();
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(notifyID, notification);
		}
	}

    /**
     * Builds the recommendation text from the product's name, price and quantity unit. In a
     * Chinese locale the zh-CN name is used unless it is empty. Unit "PO" formats name and price;
     * unit "TO" adds a traffic figure, and any other unit returns an empty string.
     */
    private String getContentText( Context context,  Product mRecommendProduct) {
        String contentText = "";

        if (null != mRecommendProduct) {
            String productName = mRecommendProduct.getName();

            if (ProductUtil.isChineseLocale()) {
                if (null != mRecommendProduct.getNameLang()) {
                    productName = mRecommendProduct.getNameLang().getZhCN();

                    if (TextUtils.isEmpty(productName)) {
                        productName = mRecommendProduct.getName();
                    }
                }
            }
            String quantityUnit = mRecommendProduct.getQuantityUnit();
            if (quantityUnit.equalsIgnoreCase("PO")) {
                contentText = String.format(
                        context.getString(R.string.noti_recommend_area_package), productName, mRecommendProduct.getPrice());
            } else if (quantityUnit.equalsIgnoreCase("TO")) {
                int trafficSize = mRecommendProduct.getTrafficSize();
                // Example: trafficSize 2097152 is at least 1048576, so 2097152/1024/1024 = 2 goes
                // to the traffic string; 512000 goes to the mega-unit string as 512000/1024 = 500.
                // Integer division truncates, so 1572864 gives 1.
                if (trafficSize >= 1024 * 1024) {
                    contentText = String.format(
                            context.getString(R.string.noti_recommend_area_package_traffic), productName, mRecommendProduct.getPrice(), trafficSize / 1024 / 1024);
                } else {
                    contentText = String.format(
                            context.getString(R.string.noti_recommend_area_package_traffic_unit_mega), productName, mRecommendProduct.getPrice(), trafficSize / 1024);
                }
            }
        } else {
            contentText = context.getString(R.string.noti_welcome_content_no_product);
        }

        return contentText;
    }

    /**
     * A record uses one of two forms: resource ids plus a product, or literal title and text plus
     * a bitmap; the fields of the other form keep their defaults.
     */
    private class MyNotification {
        private int mNotiID;

        private int mTitleID;

		private int mMsgID;

        private String mTitle;

        private String mMsg;

        private Bitmap mBitmap;

        private PendingIntent mPendingIntent;

        private Product mProduct;

        public MyNotification() {
        }

        public MyNotification(int notiID, int titleID, int msgID, Product product, PendingIntent pendingIntent) {
            this.mNotiID = notiID;
            this.mTitleID = titleID;
            this.mMsgID = msgID;
            this.mProduct = product;
            this.mPendingIntent = pendingIntent;
        }

        public MyNotification(int notiID, String title, String msg, Bitmap bitmap, PendingIntent pendingIntent) {
            this.mNotiID = notiID;
            this.mTitle = title;
            this.mMsg = msg;
            this.mBitmap = bitmap;
            this.mPendingIntent = pendingIntent;
        }

		public int getMyNotificationID() {
			return mNotiID;
		}

		public int getMyNotificationTitleId() {
			return mTitleID;
		}

		public int getMyNotificationMsgId() {
			return mMsgID;
		}

        public String getMyNotificationTitle() {
            return mTitle;
        }

        public String getMyNotificationMsg() {
            return mMsg;
        }

        public Bitmap getMyNotificationBitmap() {
            return mBitmap;
        }

        public Product getCurrentProduct(){
            return mProduct;
        }

        public PendingIntent getMyNotificationPendingIntent() {
            return mPendingIntent;
        }
    }

    public void removeNotificationByID(int notiID) {
		// remove the stored notifications with the given id
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).getMyNotificationID() == notiID) {
				mDatas.remove(i);
				i--;
			}
		}
	}

	/**
	 * Posted notifications stay on screen; only the records used by updateNotification are
	 * dropped.
	 */
	public void clearAllNotifications() {
		// clear all the stored notifications
		mDatas.clear();
	}

	/**
	 * Nulls the singleton under the class lock that static synchronized getInstance also uses, so
	 * the next getInstance builds a new, empty monitor; references already held still point to
	 * this cleared instance.
	 */
	public synchronized void releaseNotificationMonitor() {
		clearAllNotifications();
		synchronized (NotificationMonitor.class) {
			if (notiMonitor != null) {
				notiMonitor = null;
			}
		}
		System.out.println("releaseNotificationMonitor");
	}

}
