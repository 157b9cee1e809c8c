/*
 * Loads all phone tags in the background into RocketDial's static list and turns each into display
 * text in ContactData's phone-to-label map. The first execute argument must be the RocketDial
 * activity. Tag type 0 uses the tag's own label, and types 1 to 5 use fixed localized labels from
 * RocketDial.mResource. Other types are skipped. The result is true unless an exception occurred,
 * and nothing runs after completion.
 */
package belvenex.rocketdial.pro;

import android.os.AsyncTask;

import belvenex.rocketdial.pro.data.ContactData;
import belvenex.rocketdial.pro.phonetag.PhoneTag;
import belvenex.rocketdial.pro.phonetag.PhoneTagManager;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.trail.R;

public class LoadPhoneTagTask extends AsyncTask<Object, Integer, Boolean> {

	private static final String TAG = "RocketDial.LoadPhoneTagTask";

	private RocketDial mcontext;
	@Override
	protected Boolean doInBackground(Object... obj) {
		try
		{
			LogPrint.LogOut(TAG, "LoadPhoneTagTask doInBackground, start ");
			RocketDial context = (RocketDial) obj[0];
			mcontext = context;
			
			PhoneTagManager mgr = PhoneTagManager.getInstance();
			// Replaces the shared list even if later steps fail.
			RocketDial.phonetaglist = mgr.getAllPhoneTagItem(context);
			
			if(RocketDial.phonetaglist!= null){
				for(int i=0; i< RocketDial.phonetaglist.size(); i++){
					PhoneTag.PhoneTagItem item = RocketDial.phonetaglist.get(i);
					if(item != null){
						String text = null;
						// Type numbers map to built-in categories; any other value leaves text
						// null, so the tag gets no entry in the map.
						switch(item.tagtype){
						case 0:
							text = item.taglabel;
							break;
						case 1:
							text = RocketDial.mResource.getString(R.string.sales_tag);
							break;
						case 2:
							text = RocketDial.mResource.getString(R.string.express_tag);
							break;
						case 3:
							text = RocketDial.mResource.getString(R.string.restaurant_tag);
							break;
						case 4:
							text = RocketDial.mResource.getString(R.string.real_estate_agents_tag);
							break;
						case 5:
							text = RocketDial.mResource.getString(R.string.harassingphone_tag);
							break;
						}
						// Keyed by phone number, so when one number has several tags, the later
						// one in the list replaces the earlier.
						if(text != null){
							//Add the phonetag in the phone_tag_map.
							ContactData.getInstance(context).phone_tag_map.put(item.phonenumber, text);
						}
					}
				}
			}
		}catch (Exception e)
		{
			LogPrint.LogException(TAG, e);
			// Any failure, such as a wrong argument type or a null resource object, ends the run
			// with false; map entries already added stay.
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
	}
}
