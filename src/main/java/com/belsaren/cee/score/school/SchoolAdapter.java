/*
 * Binds a list of school records to list rows, each row showing name, phone, email, address,
 * category plus type, a picture and a 211/985 badge. getView inflates a row only when no recycled
 * view is given and caches its child views in a HolderView stored as the view's tag, so recycled
 * rows skip the lookups. Each list element is read as a String-to-String map whatever E is
 * declared as.
 */
package com.belsaren.cee.score.school;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsaren.cee.score.OftenMethod;
import com.belsaren.gk.R;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings({ "unused", "rawtypes" })
public class SchoolAdapter<E> extends BaseAdapter {
	
	private Context mContext;
    private LayoutInflater mInflater;
    // Public so callers can swap in another list; getCount treats null as empty, but getItem and
    // getView index it directly.
    public List<E> mList;
	
    public SchoolAdapter(Context context, List<E> list){
    	mContext = context;
    	this.mInflater = LayoutInflater.from(context);
    	mList = list;
    }
    
	@Override
	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if(convertView == null){
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.school_item, null);
			holderView.tvName = (TextView) convertView.findViewById(R.id.school_tv_name);
			holderView.tvPhone = (TextView)convertView.findViewById(R.id.school_tv_phone);
			holderView.tvEmai = (TextView)convertView.findViewById(R.id.school_tv_email);
			holderView.tvAddress = (TextView)convertView.findViewById(R.id.school_tv_address);
			holderView.tvType = (TextView)convertView.findViewById(R.id.school_tv_type);
			holderView.ivIs211 = (ImageView)convertView.findViewById(R.id.school_iv_211_985);
			holderView.ivPic = (ImageView)convertView.findViewById(R.id.school_iv_pic);
			convertView.setTag(holderView);
		}else{
			// A recycled row already carries its holder, so only the texts and images are rebound
			// below.
			holderView = (HolderView) convertView.getTag();
		}
		//定义Map集合接收接口返回的数据;
		final HashMap<String, String> mMap = (HashMap<String, String>)mList.get(position);
		// Text binding is wrapped so an exception while setting a field is printed rather than
		// thrown; fields set before it keep their new values.
		try {
			holderView.tvName.setText(mMap.get("name"));
			holderView.tvPhone.setText(mMap.get("tel"));
			holderView.tvAddress.setText(mMap.get("address"));
			holderView.tvEmai.setText(mMap.get("email"));
			String str = mMap.get("category")+"  "+mMap.get("type");
			holderView.tvType.setText(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//获取并显示图片;
		final String pic = mMap.get("school_pic");
		OftenMethod.loadImage(mContext, pic, holderView.ivPic);
		
		//定义字符串接收字眼信息(是或否);
		final String is211 = mMap.get("is211");
		// Example: is211 "1" with is985 "0" shows tip211; "0" with "1" shows tip985; "1" with "1"
		// ends on the combined drawable; "0" with "0" hides the badge but keeps its space.
		final String is985 = mMap.get("is985");
		//分别让它们显示对应的图片;
		if(is211.equals("1")){
			holderView.ivIs211.setVisibility(View.VISIBLE);
			holderView.ivIs211.setBackgroundResource(R.drawable.tip211);
		}
		// This runs after the 211 check; a row flagged both gets the combined badge below.
		if(is985.equals("1")){
			holderView.ivIs211.setVisibility(View.VISIBLE);
			holderView.ivIs211.setBackgroundResource(R.drawable.tip985);
		}
		if(is211.equals("0")&&is985.equals("0")){
			holderView.ivIs211.setVisibility(View.INVISIBLE);
		}
		//分别让它们显示对应的图片;
		if(is211.equals("1")&&is985.equals("1")){
			holderView.ivIs211.setVisibility(View.VISIBLE);
			holderView.ivIs211.setBackgroundResource(R.drawable.score_school_985_211);
		}
			
		return convertView;
	}
	
	class HolderView{
		TextView tvName,tvPhone,tvEmai,tvAddress,tvType;
		ImageView ivIs211,ivPic;
	}
}
