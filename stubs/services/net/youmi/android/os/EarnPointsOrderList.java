// Stand-in for YouMi's list of points orders.
package net.youmi.android.os;

import java.util.ArrayList;

public class EarnPointsOrderList extends ArrayList<EarnPointsOrderInfo> {
}
