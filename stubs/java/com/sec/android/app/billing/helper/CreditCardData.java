// Stand-in for the billing helper library's CreditCardData (a card to register with the billing
// app). The app only creates an empty one on its billing test screen, so it has no fields.
package com.sec.android.app.billing.helper;

public class CreditCardData {
}
