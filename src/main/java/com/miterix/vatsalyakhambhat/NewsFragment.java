/*
 * Shows the school's news for the stored user code. onCreate reads User_Code from default
 * preferences, and onCreateView inflates the layout, clears the shared lists and, when online,
 * starts GetNews. GetNews shows a progress dialog and posts the user code to the get_news service.
 * Off the UI thread it fills the parallel lists from the returned JSON array, and onPostExecute
 * then shows either the no-record text or a NewsAdapter over those same lists. Each row shows a
 * title, text and a cover image loaded by Picasso; tapping the image or the text opens it in full.
 */
package com.miterix.vatsalyakhambhat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
	
	private ListView list_news;
	
	TextView txt_no_record_found;
	private ConnectionDetector connectionDetector;
	
	private SharedPreferences appPreferences;
	private String usercode;
	
	/**
	 * Parallel lists: index i in each describes the same news item, and nId's size is the item
	 * count.
	 */
	List<String> nId = new ArrayList<String>();
	List<String> nName = new ArrayList<String>();
	List<String> nDate = new ArrayList<String>();
	List<String> nNews = new ArrayList<String>();
	List<String> nImage = new ArrayList<String>();
	List<String> nImageUrl = new ArrayList<String>();
	List<byte[]> imgByte = new ArrayList<byte[]>();

	private ProgressDialog pdialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_news, container, false);
		
		
		list_news	 			= v.findViewById(R.id.list_news);
		txt_no_record_found 	= v.findViewById(R.id.txt_no_record_found);
		
		// The lists outlive the view, so a new view empties them before they are fetched again.
		nId.clear(); nName.clear(); nDate.clear(); nNews.clear(); nImage.clear(); nImageUrl.clear();
		if (AppConstant.isConnectingToInternet(getActivity())) {
			new GetNews().execute();
		}
		
	
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appPreferences 		= PreferenceManager.getDefaultSharedPreferences(getActivity());
		// null when no User_Code has been stored; it is still sent as the usercode parameter.
		usercode 			= appPreferences.getString("User_Code", null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle("News");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog goes with the view, so that a request answering later neither leaks its window
		// nor dismisses it after the screen is gone.
		if (pdialog != null && pdialog.isShowing()) {
			pdialog.dismiss();
		}
	}
	
	
	/******************  Adapter for News  ***************/

	NewsAdapter newsAdapter;
	/**
	 * Holds references to the fragment's lists, not copies, so it sees exactly what GetNews put in
	 * them. getItem and getItemId both just return the position.
	 */
	public class NewsAdapter extends BaseAdapter {

		public NewsAdapter(Context cContext, List<String> nId, List<String> nName, List<String> nDate, List<String> nNews, List<String> nImage, List<byte[]> imgByte) {
			
			this._cContext = cContext;
			this._nId = nId;
			this._nName = nName;
			this._nDate = nDate;
			this._nNews = nNews;
			this._nImage = nImage;
			this._imgByte = imgByte;

		}

		List<String> _nId = new ArrayList<String>();
		List<String> _nName = new ArrayList<String>();
		List<String> _nDate = new ArrayList<String>();
		List<String> _nNews = new ArrayList<String>();
		List<String> _nImage = new ArrayList<String>();
		List<byte[]> _imgByte = new ArrayList<byte[]>();
		Context _cContext;

		/**
		 * Counts nId, which GetNews adds last for each item, so every counted position already has
		 * its title and text.
		 */
		public int getCount() {
			return _nId.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {

				LayoutInflater linflater = (LayoutInflater) _cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates raw_news only when no recycled row is given. A recycled row is refilled
				// below, so every field must be set on each call.
				convertView = linflater.inflate(R.layout.raw_news, null);
			}
			
			TextView	lblNewsTitle = convertView.findViewById(R.id.txtNewsTitleFull);
			TextView	lblNews = convertView.findViewById(R.id.txtNewDiscFull);
			ImageView imgNews = convertView.findViewById(R.id.imgNewsImage);
			
			lblNewsTitle.setText(_nName.get(position));
			lblNews.setText(_nNews.get(position));
			// The URL comes from the fragment's nImageUrl list, not from the lists passed to the
			// adapter. The icon drawable shows until Picasso finishes loading.
			Picasso.with(_cContext).load(nImageUrl.get(position)).placeholder(R.drawable.icon).into(imgNews);
			
			imgNews.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in=new Intent(_cContext, PhotoDetailImageActivity.class);
					// The image URL, not bytes, is passed under the "imgByte" extra key.
					in.putExtra("imgByte", nImageUrl.get(position));
					startActivity(in);
				}
			});
		
			FloatingActionButton fltBtnShare = convertView.findViewById(R.id.FloatNewsShare);
				// The share button is hidden in every row.
				fltBtnShare.setVisibility(View.GONE);
				
			
			lblNews.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					// Shows the full title and text. The Done listener is empty because an
					// AlertDialog button already closes the dialog when pressed.
					new AlertDialog.Builder(getActivity()).setTitle("NEWS"+" : "+_nName.get(position)).setMessage(_nNews.get(position))
					.setPositiveButton("Done", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
					
				}
			});
			return convertView;
		}
	}

	/******************  AsyncTask For News  ****************/
	
public class GetNews extends AsyncTask<String, String, String> {

	ServiceHandler jsonParser = new ServiceHandler();
	List<NameValuePair> params = new ArrayList<NameValuePair>();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Not cancelable, so the dialog stays until onPostExecute or onDestroyView dismisses it.
		pdialog = new ProgressDialog(getActivity());
		pdialog.setMessage("Getting News Details..");
		pdialog.setCancelable(false);
		pdialog.show();
		
		// Runs on the UI thread before doInBackground, and an AsyncTask runs only once, so params
		// holds exactly one pair.
		params.add(new BasicNameValuePair("usercode", usercode));
	}

	@Override
	protected String doInBackground(String... arg0) {

		try {

			String result = jsonParser.makeServiceCall(
					"https://school-portal.example/school_admin/webservice/get_news", 1, params);

			if (result != null) {

				// The response must be a JSON array of objects. A top-level object or bad text
				// throws here and leaves the lists empty.
				JSONArray jsonArray = new JSONArray(result);

				// A missing key or malformed JSON throws and ends the loop. Items already added
				// are kept; nId, which the adapter counts, is added last, so an item that is not
				// whole is not shown.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObj = jsonArray.getJSONObject(i);
					
					
					nDate.add(jObj.getString("news_dt"));
					
					nName.add(jObj.getString("news_title"));
					nNews.add(jObj.getString("news_desc"));
					nImage.add(jObj.getString("cover_img"));
					// cover_img is stored twice: nImage goes to the adapter, while nImageUrl is
					// what the rows load.
					nImageUrl.add(jObj.getString("cover_img"));
					nId.add(jObj.getString("news_code"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {
		super.onPostExecute(file_url);
		if (pdialog.isShowing()) {
			pdialog.dismiss();
		}
		
		try {
			// An empty nId covers a null response, a parse failure before the first item and an
			// empty array; each shows the no-record text.
			if (nId.size()==0) {
				
				list_news.setVisibility(View.GONE);
				txt_no_record_found.setVisibility(View.VISIBLE);
			} else {
				
			
			newsAdapter = new NewsAdapter(getActivity(), nId, nName, nDate, nNews, nImage, imgByte);
			list_news.setAdapter(newsAdapter);
			
			list_news.setVisibility(View.VISIBLE);
			txt_no_record_found.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

	}

}

	
}
