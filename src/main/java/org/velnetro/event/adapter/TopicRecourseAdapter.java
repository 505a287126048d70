/*
 * Binds topic resource items to list rows, showing the document name, an optional description, an
 * optional last-updated date and an icon for the item's download stage. Both constructors end by
 * calling init, which builds the date formatter createRowView needs, so a row can be drawn
 * whichever constructor was used.
 */
package org.velnetro.event.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.milavia.adapter.ArrayAdapterItem;
import edu.milavia.image.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.velnetro.elfa2016.R;
import org.velnetro.event.pojo.DownloadStage;
import org.velnetro.event.pojo.TopicResourcePO;

public class TopicRecourseAdapter extends ArrayAdapterItem {
	/**
	 * Formats dates as two-digit day, two-digit month and four-digit year joined by dashes. The
	 * fixed English locale keeps this output the same whatever the device's language settings are.
	 */
	private DateFormat dateFormat;
	
	public TopicRecourseAdapter(Context context, int resource,
			List<Object> values, Class<?> dataClass, ImageLoader imageLoader) {
		super(context, resource, values, dataClass, imageLoader);
		init();
	}
	
	public TopicRecourseAdapter(Context context, int resource, Object[] values,
			Class<?> dataClass, ImageLoader imageLoader) {
		super(context, resource, values, dataClass, imageLoader);
		init();
	}
	
	private void init(){
		dateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected View createRowView(View convertView, Object object) {
		TopicResourcePO o= (TopicResourcePO) object;
		
		TextView title= (TextView) convertView.findViewById(R.id.row_topic_resource_tv_1);
		title.setText(o.getDocumentName());
		
		String desc= o.getDescription();
		TextView description= (TextView) convertView.findViewById(R.id.row_topic_resource_tv_2);
		// Visibility is set in both branches, so nothing left over from an earlier call on the
		// same view decides whether the description shows. GONE also frees the space the
		// description would take.
		if(desc!=null && !desc.isEmpty()){
			description.setVisibility(View.VISIBLE);
			description.setText(desc);
		}else{
			description.setVisibility(View.GONE);
		}
		
		// A missing date hides the whole last-update layout, not only the text view.
		if(o.getLastUpdatedDatetime()==null)
			convertView.findViewById(R.id.row_topic_resource_lastupdate_layout).setVisibility(View.GONE);
		else{
			convertView.findViewById(R.id.row_topic_resource_lastupdate_layout).setVisibility(View.VISIBLE);
			TextView lastUpdate= (TextView) convertView.findViewById(R.id.row_topic_resource_tv_4);
			lastUpdate.setText(dateFormat.format(o.getLastUpdatedDatetime()));
		}
		
		ImageView downloadStage= (ImageView) convertView.findViewById(R.id.row_topic_resource_download);
		// A null download stage makes this switch throw NullPointerException.
		switch (o.getDownloadStage()) {
		case DOWNLOADED:
			downloadStage.setImageResource(R.drawable.ic_open_file);
			break;
		case DOWNLOADING:
			downloadStage.setImageResource(R.drawable.ic_downloading);
		    // The DOWNLOADING drawable is cast to AnimationDrawable and started, so that resource
		    // must be a frame animation or the cast throws.
		    AnimationDrawable frameAnimation = (AnimationDrawable) downloadStage.getDrawable();
		    frameAnimation.start();
			break;
		case NOT_DOWNLOAD:
			downloadStage.setImageResource(R.drawable.ic_download_anim0);
			break;
		// Any other stage shows the same idle icon as NOT_DOWNLOAD.
		default:
			downloadStage.setImageResource(R.drawable.ic_download_anim0);
			break;
		}

		return convertView;
	}

}
