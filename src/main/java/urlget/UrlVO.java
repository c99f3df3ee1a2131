package urlget;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server addresses and the app's shared data. The hosts come from system properties
 * (app.host, app.share, app.quotes) and default to the stand-in server on this machine.
 */
public class UrlVO {

	public static String Host_Url = System.getProperty("app.host", "http://127.0.0.1:8000/");
	public static String HostShare_Url = System.getProperty("app.share", Host_Url + "share/");
	public static String Quote_Url = System.getProperty("app.quotes", Host_Url + "quotes/");

	// account
	public static final String Phone_Url = "Phone/";
	public static final String Code_Url = "Code/";
	public static final String Reg_Url = "Reg/";
	public static final String Login_Url = "Login/";
	public static final String StupThree_Url = "StupThree/";
	public static final String Forget_Url = "Forget/";
	public static final String Rele_Url = "Rele/";
	public static final String ChangePhone_Url = "ChangePhone/";
	public static final String ChangePsw_Url = "ChangePsw/";
	public static final String upterData_Url = "upterData/";
	public static final String PersonData_Url = "PersonData/";
	public static final String UpdaterVer_Url = "UpdaterVer/";
	public static final String BackFeed_Url = "BackFeed/";
	public static final String PlaceList_Url = "PlaceList/";
	// people
	public static final String OtherPer_Url = "OtherPer/";
	public static final String OtherList_Url = "OtherList/";
	public static final String FocusList_Url = "FocusList/";
	public static final String FansList_Url = "FansList/";
	public static final String SeekFriend_Url = "SeekFriend/";
	public static final String AddFoucs_Url = "AddFoucs/";
	public static final String CancelFoucs_Url = "CancelFoucs/";
	// calendar and portfolios
	public static final String ManBanner_Url = "ManBanner/";
	public static final String Calendar_Url = "Calendar/";
	public static final String ZuHeList_Url = "ZuHeList/";
	public static final String ZuHeDetail_Url = "ZuHeDetail/";
	public static final String ZuHeFocus_Url = "ZuHeFocus/";
	public static final String ZuHeColl_Url = "ZuHeColl/";
	public static final String RemoveCol_Url = "RemoveCol/";
	public static final String CollectList_Url = "CollectList/";
	public static final String Messleave_Url = "Messleave/";
	public static final String AllMes_Url = "AllMes/";
	public static final String Rec_Url = "Rec/";
	public static final String RecOther_Url = "RecOther/";
	public static final String Help_Url = "Help/";
	public static final String TakeAll_Url = "TakeAll/";
	// share server
	public static final String UpdateShare_Url = "UpdateShare/";
	public static final String ShareZuHe_Url = "ShareZuHe/";
	public static final String ShareZuHeDetail_Url = "ShareZuHeDetail/";
	// messages
	public static final String MessList_Url = "MessList/";
	public static final String readmessage_Url = "readmessage/";
	public static final String ChatList_Url = "ChatList/";
	public static final String Chat_Url = "Chat/";
	public static final String ClearOne_Url = "ClearOne/";
	public static final String ClearTwo_Url = "ClearTwo/";
	public static final String ClearThree_Url = "ClearThree/";
	public static final String Clearone_Url = "Clearone/";
	public static final String Helpone_Url = "Helpone/";
	public static final String Helptwo_Url = "Helptwo/";
	public static final String Helpthree_Url = "Helpthree/";
	public static final String Helpfour_Url = "Helpfour/";
	public static final String unreadsay_Url = "unreadsay/";
	// says
	public static final String getsaytab_Url = "getsaytab/";
	public static final String getsaylist_Url = "getsaylist/";
	public static final String mysaylist_Url = "mysaylist/";
	public static final String mycollectsay_Url = "mycollectsay/";
	public static final String getothersaylist_Url = "getothersaylist/";
	public static final String saydetail_Url = "saydetail/";
	public static final String getsayreply_Url = "getsayreply/";
	public static final String replysay_Url = "replysay/";
	public static final String commentreplysay_Url = "commentreplysay/";
	public static final String collectsay_Url = "collectsay/";
	public static final String cancelcollectsay_Url = "cancelcollectsay/";
	public static final String raisesay_Url = "raisesay/";
	public static final String cancelraisesay_Url = "cancelraisesay/";
	public static final String deletesay_Url = "deletesay/";
	public static final String createsay_Url = "createsay/";
	public static final String editsay_Url = "editsay/";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("sharedata", Context.MODE_PRIVATE);
	}

	/** The stored text, or "false" when the key is not stored. */
	public static String getShareData(String key, Context context) {
		return prefs(context).getString(key, "false");
	}

	public static void saveShareData(String key, String value, Context context) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void clearShareData(String key, Context context) {
		prefs(context).edit().remove(key).commit();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The message tab's entry flags as saved, entry i holding {i: flag}; empty when none are saved. */
	public static List<Map<Integer, Boolean>> getlistData(Context context) {
		List<Map<Integer, Boolean>> list = new ArrayList<Map<Integer, Boolean>>();
		String saved = getShareData("listdata", context);
		if (saved.equals("false")) {
			return list;
		}
		String[] flags = saved.split(",");
		for (int i = 0; i < flags.length; i++) {
			Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
			map.put(i, Boolean.valueOf(flags[i]));
			list.add(map);
		}
		return list;
	}

	public static void savelistData(List<Map<Integer, Boolean>> list, Context context) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(i > 0 ? "," : "").append(list.get(i).get(i));
		}
		saveShareData("listdata", sb.toString(), context);
	}
}
