/*
 * Binds speaker profile objects to list rows, filling in each row's name, company and photo. The
 * photo is loaded through the inherited image loader, and a default picture is used when the item
 * has no image address.
 */
package org.velnetro.event.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.milavia.adapter.ArrayAdapterItem;
import edu.milavia.image.ImageLoader;

import java.util.List;

import org.velnetro.elfa2016.R;
import org.velnetro.event.pojo.SpeakerProfilePO;

public class SpeakerProfileAdapter extends ArrayAdapterItem {

	public SpeakerProfileAdapter(Context context, int resource, List<Object> values,
			Class<?> dataClass, ImageLoader imageLoader) {
		super(context, resource, values, dataClass, imageLoader);
	}
	
	public SpeakerProfileAdapter(Context context, int resource, Object[] values,
			Class<?> dataClass, ImageLoader imageLoader) {
		super(context, resource, values, dataClass, imageLoader);
	}
	
	@Override
	protected View createRowView(View convertView, Object object) {
		// Every list item must be a SpeakerProfilePO, because any other type makes this cast throw
		// ClassCastException.
		SpeakerProfilePO o = (SpeakerProfilePO) object;
		
		TextView tvName = (TextView) convertView.findViewById(R.id.row_speaker_tv_name);
		tvName.setText(o.getName());
		
		TextView tvTopic = (TextView) convertView.findViewById(R.id.row_speaker_tv_company);
		tvTopic.setText(o.getCompany());
		
		ImageView photo = (ImageView) convertView
				.findViewById(R.id.row_speaker_photo_iv);
		String imageUrl = o.getImageUrl();
		// A null, empty or whitespace-only address skips the loader and sets the default photo
		// directly. When the loader is used, it is also given the default photo to show as its
		// fallback.
		if(imageUrl!=null && !imageUrl.trim().isEmpty()){
			imageLoader.displayImage(imageUrl, photo, R.drawable.default_speaker_photo);
		}else{
			photo.setImageResource(R.drawable.default_speaker_photo);
		}
		
		return convertView;
	}

}
