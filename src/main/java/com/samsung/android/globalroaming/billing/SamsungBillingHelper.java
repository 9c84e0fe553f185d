/*
 * Test activity whose buttons drive the billing-client checks and the UPHelper service binding by
 * hand. onClick sends each button to SamsungBillingConditionChecker or to the bind and unbind
 * helpers, and discards their results. Billing results come back through onActivityResult, and
 * setup results through startSetupHandler; both only read the extras or response bundle into
 * locals.
 */
package com.samsung.android.globalroaming.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.samsung.android.globalroaming.R;
import com.sec.android.app.billing.helper.CreditCardData;
import com.sec.android.app.billing.helper.UPHelper;
import com.sec.android.app.billing.helper.UnifiedPaymentData;

public class SamsungBillingHelper extends Activity implements View.OnClickListener
{
	//Interface
	private static final String	ACTION_FOR_REGISTER_CREDIT_CARD	= "REGISTER_CREDIT_CARD";
	private static final String	ACTION_FOR_CREDIT_CARD			= "CREDIT_CARD";
	private static final String	ACTION_FOR_PAYMENT				= "PAYMENT";
	//Global
	private UnifiedPaymentData	paymentData;
	private CreditCardData		creditCardData;
	//Utils
	
	private SamsungBillingConditionChecker mChecker;

	/**
	 * Nothing in this class assigns these codes, so they stay 0. Any result whose request code is
	 * 0 takes the payment branch of onActivityResult.
	 */
	private static int REQUEST_CODE_FOR_REGISTER_CREDIT_CARD = 0;
	private static int REQUEST_CODE_FOR_CREDIT_CARD = 0;
	private static int REQUEST_CODE_FOR_PAYMENT = 0;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_samsung_billing_helper );
		
		mChecker = new SamsungBillingConditionChecker(this);
		
		Button bt_checkInstallUPClient = (Button) findViewById( R.id.CheckInstallUPClient );
		Button bt_InstallUPClient = (Button) findViewById( R.id.InstallUpClient );
		Button bt_ValidateUPClient = (Button) findViewById( R.id.ValidateUpClient );

		Button bt_BindUPService = (Button) findViewById( R.id.BindUPService );
		Button bt_UnbindService = (Button) findViewById( R.id.UnbindUPService);

		
		bt_checkInstallUPClient.setOnClickListener(this);
		bt_InstallUPClient.setOnClickListener(this);
		bt_ValidateUPClient.setOnClickListener(this);
		
		bt_BindUPService.setOnClickListener(this);
		bt_UnbindService.setOnClickListener(this);
		

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	
	
	/**
	 * The first switch splits by request code, with result 1 reading the receipt and signature and
	 * result 3 reading the error id and message. The second switch reads the same extras again by
	 * result code alone, whatever the request code was. A null intent skips the reads.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if( requestCode == REQUEST_CODE_FOR_PAYMENT )
		{
			switch( resultCode )
			{
				case 1:

					if( data != null )
					{
						String paymentReceipt = data.getStringExtra( "PAYMENT_RECEITE" );
						String signatureRt = data.getStringExtra( "SIGNATURE" );

					}

					break;

				case 3:

					if( data != null )
					{
						String errorPay = data.getStringExtra( "ERROR_ID" );
						String errorMsgPay = data.getStringExtra( "ERROR_MESSAGE" );

					}

					break;

				default:
					break;
			}
		}
		else
		{
			switch( resultCode )
			{
				case 3:

					if( data != null )
					{
						String error = data.getStringExtra( "ERROR_ID" );
						String errorMsg = data.getStringExtra( "ERROR_MESSAGE" );

					}

					break;

				default:
					break;
			}
		}

		switch( resultCode )
		{
			case 1:

				if( data != null )
				{
					String paymentReceipt = data.getStringExtra( "PAYMENT_RECEITE" );
					String signatureRt = data.getStringExtra( "SIGNATURE" );

				}

				break;

			case 3:

				if( data != null )
				{
					String error = data.getStringExtra( "ERROR_ID" );
					String errorMsg = data.getStringExtra( "ERROR_MESSAGE" );

				}

				break;

			default:
				break;
		}
	}

	/**
	 * Install runs only when the checker reports no client, and validation runs only when it
	 * reports one.
	 */
	@Override
	public void onClick( View v )
	{
		switch (v.getId())
		{
		
		case R.id.CheckInstallUPClient:
			mChecker.isInstalledUPClient();
			break;
		
		case R.id.InstallUpClient:
			if(!mChecker.isInstalledUPClient())
			{
				mChecker.installUPClient();
			}
			break;
			
		case R.id.ValidateUpClient:
			if(mChecker.isInstalledUPClient()){
				mChecker.isValidInstalledUPClient();
			}
			
			break;
		
		case R.id.BindUPService:
			bindUPClient();
			break;
		case R.id.UnbindUPService:
			unBindUPClient();
			break;
		}
	}

	/**
	 * startSetup reports back asynchronously through startSetupHandler; an exception thrown here
	 * is only printed.
	 */
	private void bindUPClient()
	{
		try
		{
			UPHelper.getInstance( this ).startSetup( startSetupHandler );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

	}
	private void unBindUPClient()
	{
		UPHelper.getInstance( this ).dispose();
		
	}
	

	/**
	 * Returns a new object with the library's default field values; nothing is filled in.
	 */
	private UnifiedPaymentData getUnifiedPaymentData()
	{
		UnifiedPaymentData paymentData = new UnifiedPaymentData();

		return paymentData;
	}
	
	private CreditCardData getCreditCardData()
	{
		CreditCardData creditCardData = new CreditCardData();

		return creditCardData;

	}

	/**
	 * Reads the response code and message from the bundle; no value of what is acted on.
	 */
	Handler startSetupHandler = new Handler()
	{

		@Override
		public void handleMessage( Message msg )
		{

			if( msg.getData() != null )
			{
				int responseCode = msg.getData().getInt( "RESPONSE_CODE" );
				String errorMessage = msg.getData().getString( "RESPONSE_MESSAGE" );
				 
			}

			switch( msg.what )
			{
				default:
					break;
			}
		}
	};

}
