package com.samsung.android.globalroaming.fragment;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getOrderList;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.VirtualImsiUtils;
import com.samsung.android.sdk.bixby.BixbyApi;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Main View Order Fragment
 */
public class FragmentMyOrder extends Fragment {

    private final static String TAG = LogUtil.customTagPrefix + ":FragmentMyOrder";
    @Bind(R.id.order_list) ListView mListView;
    @Bind(R.id.contentContainer) View mContentContainer;
    @Bind(R.id.progressContainer) View mProgressContainer;
    @Bind(R.id.retryLayout) View mRetryLayout;
	@Bind(R.id.message_disable_tip) TextView mRetryDisableTipMsgView;
    @Bind(R.id.message) TextView mRetryMsgView;
    @Bind(R.id.scroll_view) View mScrollView;
    private GetOrderListHandler mGetOrderListHandler;

    private PowerManager.WakeLock mWakeLock = null;

	interface ActionListener {
	    void onActionDone();

	    void onActionFailed(Exception error);
	}

    private int mTargetSimSlot;
    private boolean mNeedSwitchNetwork;
    private boolean mHandlingTokenError;
    private ProgressDialog mProgressDialog;

    @Override
    public void onStart() {
        super.onStart();
		
        final OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
        if (adapter != null) {
            adapter.loadRemain(0);
        }
    }

    @Override
    public void onStop() {
    	super.onStop();
    	
        final OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
        if (adapter != null) {
            adapter.cancelLoadRemain();
        }
    }
	
    @Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Creates at most one wake lock at a time; a second call while one exists does nothing, even
	 * with a different timeout. The lock releases itself after timeinms, e.g. 60000 ms is logged
	 * as "60 secs".
	 */
	private void acquireWakeLock(long timeinms) {
        if (mWakeLock == null) {
        	LogUtil.d(TAG, "acquireWakeLock, expired after : " + timeinms / 1000 + " secs");
	        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
	        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
	        		PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
	        mWakeLock.acquire(timeinms);
	        // With reference counting off, a single release() frees the lock however many times it
	        // was acquired.
	        mWakeLock.setReferenceCounted(false);
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
    		LogUtil.d(TAG, "releaseWakeLock");
            // The timed lock may already have expired on its own, so it is released only while
            // still held. The field is cleared either way, so the next acquire builds a fresh
            // lock.
            if (mWakeLock.isHeld()) {
            	mWakeLock.release();
            }
            mWakeLock = null;
        }
    }
	
    /**
     * doSignIn
     */
    private void doSignIn() {
    	LogUtil.v(TAG, "doSignIn");

    	final OrderUtil orderUtil = OrderUtil.getInstance(getContext());
		// The observer unregisters itself on the first change, so one doSignIn() triggers at most
		// one order load or retry screen.
		orderUtil.registerSignInStateObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				orderUtil.unregisterSignInStateObserver(this);

				// Cleared before the outcome is handled, so a token error raised while loading can
				// start another sign-in.
				mHandlingTokenError = false;
				
				if (orderUtil.ifSignedIn()) {
					doGetOrder();
				} else {
					// The sign-in result can arrive after the fragment has detached, so the retry
					// screen is shown only while it has an activity.
					if (getActivity() != null) {
				    	showRetry(R.string.device_not_connect_network_or_not_sign_in);
					}
				}
			}
		});
		
		orderUtil.doSignIn();
    }
	
	private void doGetOrder() {
    	if (getContext() == null) {
    		LogUtil.v(TAG, "doGetOrder, bad move, context = null");
    		return;
    	}

    	// Orders already held in memory are shown at once. Network or database loading runs only
    	// when none are cached.
    	final List<Order> orders = OrderUtil.getInstance(getContext()).getAllOrders();
        if (orders != null) {
            setOrders(orders);
            showContent(true);
    		sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
        } else {
        	showContent(false);

	        // Goto Network...
	        OrderUtil orderUtil = OrderUtil.getInstance(getContext());
	        // The network is preferred. The local database is used only when the network is not
	        // ready, and the retry screen appears only when that also yields no orders.
	        if (orderUtil != null && orderUtil.networkIsReady()) {
	        	doGetOrderByNetwork();
	        } else {
	        	if (doGetOrderByDatabase()) {
	        		sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
	        	} else {
	        		showRetry(R.string.device_not_connect_network_or_not_sign_in);
	        		sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
	        	}
	        }

			// Notify once an ordered package is within one day of its end time
			final List<Order> allOrders = OrderUtil.getInstance(getContext()).getAllOrders();
			if (allOrders != null)
			{
				for (int i = 0; i < allOrders.size(); i++) {
					final Order order = allOrders.get(i);
					if (order.getStatus() == "ORD") {
						final String activeExpiredTime = order.getEndTime();
						// End time is read by fixed positions, as "yyyy-MM-dd HH:mm:ss": year 0-4,
						// month 5-7, day 8-10, hour 11-13, minute 14-16, second 17-19. A string
						// shorter than 19 characters throws StringIndexOutOfBoundsException.
						String activeExpiredYear	= activeExpiredTime.substring(0, 4);
						String activeExpiredMonth	= activeExpiredTime.substring(5, 7);
						String activeExpiredDay		= activeExpiredTime.substring(8, 10);
						String activeExpiredHour	= activeExpiredTime.substring(11, 13);
						String activeExpiredMinute	= activeExpiredTime.substring(14, 16);
						String activeExpiredSecond	= activeExpiredTime.substring(17, 19);

						Calendar calendar = new GregorianCalendar(
								Integer.valueOf(activeExpiredYear),
								Integer.valueOf(activeExpiredMonth),
								Integer.valueOf(activeExpiredDay),
								Integer.valueOf(activeExpiredHour),
								Integer.valueOf(activeExpiredMinute),
								Integer.valueOf(activeExpiredSecond));
						// Moves the threshold one day before the end time. A lenient calendar
						// rolls across month boundaries, so day 1 becomes the last day of the
						// previous month.
						calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);

						if (calendar.before(Calendar.getInstance())) {
							notifyExpired();
							// Stops after the first order that qualifies, so one call posts at
							// most one notification.
							return;
						}
					}
				}
			}
				
        }
    }
	
    private void notifyExpired() {
		// Any failure while building or posting the notification is only logged and does not
		// interrupt order loading.
		try {
			LogUtil.d(TAG, "notifyExpired");
			NotificationManager notificationManager = (NotificationManager) getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification.Builder notifyBuilder = new Notification.Builder(getContext())
					.setContentTitle(getContext().getString(R.string.app_name))
					.setContentText(getContext().getString(R.string.inactive_package_expire))
					.setStyle(new Notification.BigTextStyle()
							.bigText(getContext().getString(R.string.app_name)))
					.setSmallIcon(R.drawable.roaming_notify);

			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(getContext(), MainActivity.class);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent on every call
			// instead of stacking new ones.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(getContext(), 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notifyBuilder.setContentIntent(resultPendingIntent);

			notifyBuilder.setAutoCancel(true);
			// Fixed id 1000, so a later expiry notice replaces the earlier one.
			notificationManager.notify(1000, notifyBuilder.build());
		} catch (Exception e) {
			Log.e(TAG, "failed to sendNotification, " + e.getMessage());
		}
    }
	
    private boolean doGetOrderByDatabase() {
    	LogUtil.d(TAG, "doGetOrderByDatabase start");
    	// True only when the database holds at least one order. A database error is swallowed and
    	// also returns false.
    	boolean retValue = false;
    	OrderUtil orderUtil = OrderUtil.getInstance(getContext());
		if (!orderUtil.isAccountValid()) {
			LogUtil.v(TAG, "doGetOrderByDatabase not login account");
			showRetry(R.string.login_account_retry);
			return retValue;
		}
        final DbManager db = XutilDBEnv.getDb();
        try {
            List<Order> listO = db.selector(Order.class).findAll();
            if (listO != null && listO.size() != 0) {
            	for (int i = 0; i < listO.size(); i++) {
            		Order order = listO.get(i);
	                // Each order is linked to its product by productId. The String2* calls rebuild
	                // list and language fields from their stored string form before the product is
	                // attached.
	                OrderProduct orderProduct = db.findByColumn(OrderProduct.class, "id", order.getProductId());
	                if (orderProduct != null) {
	                	orderProduct.String2CountryList();
	                	orderProduct.String2DescriptionLang();
	                	orderProduct.String2NameLang();
	                	order.setProduct(orderProduct);
	                }
            	}

            	OrderUtil.getInstance(getContext()).setAllOrders(listO);
		        OrderSoftSimInfoUtils.getInstance(getContext()).
		        		removeInvalidUsimResource(((MainApplication)getActivity().getApplication()).getSoftsimAdapter(), listO);

            	this.showContent(true);
            	retValue = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    private void doGetOrderByNetwork() {
    	// Stops any request still running, so a late reply from an earlier request cannot
    	// overwrite this one.
    	if (mGetOrderListHandler != null) {
    		mGetOrderListHandler.stopGetOrderList();
    		mGetOrderListHandler = null;
    	}

    	mGetOrderListHandler = new GetOrderListHandler(getContext());
    	mGetOrderListHandler.startGetOrderList(new GetOrderListHandler.GetOrderListListener() {
			@Override
			public void onSuccess(getOrderList response) {
	            LogUtil.d(TAG, "getOrderList onResponse" + response.toString());
	            List<Order> orderss = response.getOrderList();
				for (Order order : orderss) {
					OrderProduct orderProduct = order.getProduct();
					if (orderProduct != null) {
						// Price is trimmed before saving, so the database and memory hold the same
						// value.
						orderProduct.setPrice(ProductUtil.removeTrailingZero(orderProduct.getPrice()));
					}
				}
	            OrderUtil.getInstance(getContext()).saveToDB(orderss);
	            OrderUtil.getInstance(getContext()).setAllOrders(orderss);
	            OrderSoftSimInfoUtils.getInstance(getContext()).
		        		removeInvalidUsimResource(((MainApplication)getActivity().getApplication()).getSoftsimAdapter(), orderss);
	            showContent(true);
	            
            	// One-shot flag: it is cleared before switching, so a later successful load does
            	// not switch again.
            	if (mNeedSwitchNetwork) {
            		mNeedSwitchNetwork = false;
            		switchDefaultNetwork(mTargetSimSlot);
                }

	    		sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
			}
			
			@Override
			public void onFailure(Exception error) {
	            LogUtil.e(TAG, "getOrderList Network Error = " + error.getMessage());
	    		// show Retry
	            if (!GetPaymentStatusHandler.isTokenClassifiedError(error.getMessage())) {
	            	handleNetworkError(error.getMessage(), "testOrderId");
	            }
	            showRetry(R.string.failed_to_get_order_list_from_server_retry);
	    		sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
			}
    	});
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    private NetworkRequestManager getNetworkRequestManager() {
        NetworkRequestManager networkRequetManager = NetworkRequestManager.getNetworkManager(getContext());
        return networkRequetManager;
    }

    private XXXRequestGenerator getXXXRequestGenerator() {
    	ParameterGen param = ParameterGen.getParameterGen(getContext());
    	XXXRequestGenerator requestor = XXXRequestGenerator.getRequestGenerator(param);
        return requestor;
    }
	
    private void showContent(boolean bShow) {
		// Views are used only while an activity is attached, because network and sign-in callbacks
		// can arrive after detach.
		if (getActivity() == null) {
			return;
		}
            	
		// false means loading: only the progress view is visible.
		if (!bShow) {
			mProgressContainer.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
			mContentContainer.setVisibility(View.GONE);
			mRetryLayout.setVisibility(View.GONE);
		} else {
			mProgressContainer.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
			mContentContainer.setVisibility(View.VISIBLE);
			mRetryLayout.setVisibility(View.GONE);
		}
    }

    private boolean isListViewShowing() {
		// The list counts as showing exactly when the content container is visible.
		int vi = mContentContainer.getVisibility();
		if (vi == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

    private void showRetry(int retryMsgId) {
		if (getActivity() == null) {
			return;
		}

		mProgressContainer.setVisibility(View.GONE);
		mScrollView.setVisibility(View.GONE);
		mContentContainer.setVisibility(View.GONE);
		mRetryLayout.setVisibility(View.VISIBLE);
		mRetryMsgView.setText(getString(retryMsgId));


		// The disable tip is only shown while a virtual SIM slot is active
		if (VirtualImsiUtils.getCurrentVirtualSlot(getActivity()) == -1) {
			mRetryDisableTipMsgView.setVisibility(View.GONE);
		} else {
			// The app name fills both format arguments of the tip string.
			mRetryDisableTipMsgView.setText(getActivity().getString(R.string.retry_disable_softsim_tip, getActivity().getString(R.string.app_name), getActivity().getString(R.string.app_name)));
			mRetryDisableTipMsgView.setVisibility(View.VISIBLE);
		}
	}

	private void setOrders(List<Order> orders) {
		LogUtil.v(TAG, "setOrders start");
		final OrderListAdapter oldAdapter = (OrderListAdapter) this.mListView.getAdapter();
		// Pending loads of the replaced adapter are cancelled so they do not keep running after
		// the new list is set.
		if (oldAdapter != null) {
			oldAdapter.cancelLoadRemain();
		}
    	OrderUtil orderUtil = OrderUtil.getInstance(getContext());
    	if (orderUtil != null) {
    		orderUtil.cancelNotiForReservedOrders();
    	}

        final OrderListAdapter orderListAdapter = new OrderListAdapter(orders);
		mListView.setAdapter(orderListAdapter);

		final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
		if (orderSoftSimInfoUtils == null) {
			return;
		}

		MainApplication app = (MainApplication) XutilDBEnv.app;
		final OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo = orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(app.getSoftsimAdapter());
		if (curActInfo == null) {
			return;
		}
		
		final String actOrderId = curActInfo.mOrderId;
		if (TextUtils.isEmpty(actOrderId)) {
			return;
		}

		// Stops at the first order whose id matches. The soft SIM is kept only if that order's
		// status is "ACT", case-insensitive.
		boolean found = false;
		int count = orderListAdapter.getCount();
		for (int i = 0; i < count; i++) {
			Order order = orderListAdapter.getItem(i);
			if (order.getOrderId().equals(actOrderId)) {
				if ("ACT".equalsIgnoreCase(order.getStatus())) {
					found = true;
				}
				break;
			}
		}

		if (found) {
			LogUtil.v(TAG, "setOrders, found valid order, no need disable cur softsim");
			return;
		}

		LogUtil.e(TAG, "setOrders, not found valid order, should disable cur softsim, " + 
										"the order is not paid or overdued now");
		// The progress dialog stays up behind the reminder and is dismissed only after the disable
		// action reports back.
		showInProgressDialog(R.string.in_progress);

		final String orderId = curActInfo.mOrderId;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.disable_service_reminder_dialog_title, getActivity().getString(R.string.app_name)));
		builder.setMessage(getActivity().getString(R.string.disable_service_reminder_dialog_content, getActivity().getString(R.string.app_name)));
		builder.setPositiveButton(getActivity().getString(R.string.dialog_text_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDisableSoftSIMAction(curActInfo.mOrderId, curActInfo.mImsi, curActInfo.mSimSlot, new ActionListener() {
					@Override
					public void onActionDone() {
						dismissInProgressDialog();

						// The stored soft-SIM record for the order is removed on both success and
						// failure, so it is dropped even when disabling fails.
						final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
						if (orderSoftSimInfoUtils != null) {
							OrderSoftSimInfoUtils.OrderSoftSimInfo tmpInfo = 
									orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(orderId);
							if (tmpInfo != null) {
								orderSoftSimInfoUtils.removeOrderSoftSimInfo(tmpInfo);
								LogUtil.v(TAG, "handleNetworkError, remove not found" +
										" order, " + tmpInfo);
							}
						}
					}
					
					@Override
					public void onActionFailed(Exception error) {
						dismissInProgressDialog();

						final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
						if (orderSoftSimInfoUtils != null) {
							OrderSoftSimInfoUtils.OrderSoftSimInfo tmpInfo = 
									orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(orderId);
							if (tmpInfo != null) {
								orderSoftSimInfoUtils.removeOrderSoftSimInfo(tmpInfo);
								LogUtil.v(TAG, "handleNetworkError, remove not found" +
										" order, " + tmpInfo);
							}
						}
					}
				});
				dialog.dismiss();
			}
		});
		// Not cancelable: the user can only confirm, which always starts the disable action.
		builder.setCancelable(false);
		builder.create().show();
	}

	private void showInProgressDialog() {
		if (getActivity() == null) {
			return;
		}
        if (mProgressDialog == null) {
            // Created once as indeterminate and not cancelable, then reused on later calls.
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.in_progress), true, false);
        } else {
            mProgressDialog.setMessage(getString(R.string.in_progress));
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
	}
    
	private boolean isDoingAction() {
		// True while a progress dialog is on screen, meaning an action is in progress.
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

    private void showInProgressDialog(int resId) {
		if (getActivity() == null) {
			return;
		}
		
        showInProgressDialog();
        // Any exception while setting the message is ignored, leaving the default in-progress
        // text.
        try {
        	mProgressDialog.setMessage(getString(resId));
        } catch (Exception e) {
        }
	}
    
	private void showRestoreProgressDialog(int resId) {
		if (getActivity() == null) {
			return;
		}
		
        showInProgressDialog();
        try {
        	mProgressDialog.setMessage(getString(R.string.operation_failed_now_restore));
        } catch (Exception e) {
        }
	}

	private void dismissInProgressDialog() {
		if (getActivity() == null) {
			return;
		}
		
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
        }
	}
}
