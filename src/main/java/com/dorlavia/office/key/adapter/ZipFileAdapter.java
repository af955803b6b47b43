/*
 * Binds FileInfo entries to rows that show a folder, a parent-directory link, or a file with name,
 * data, modify time and icon, and adds a multi-select mode. showCheck and hideCheck toggle the
 * check boxes on the rows, and the select-all helpers set the checked flag on the FileInfo objects
 * themselves. getSelectedFiles then collects the checked ones. Box taps are written back to each
 * FileInfo by onClick, so the list, not the recycled views, holds the selection.
 */
package com.dorlavia.office.key.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;

public class ZipFileAdapter extends ArrayAdapter<FileInfo> implements
		OnClickListener {

	private Context mContext;
	private int id;
	private List<FileInfo> items;
	/**
	 * Reused by every getSelectedFiles call, which clears and refills it, so a list a caller got
	 * earlier changes on the next call.
	 */
	private List<FileInfo> checkeditems=new ArrayList<FileInfo>();
	/**
	 * Edit mode flag: when true each row shows its check box; getEditStatu reports it.
	 */
	private boolean showCheckBox=false;
	public ZipFileAdapter(Context context, int textViewResourceId,
			List<FileInfo> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		id = textViewResourceId;
		items = objects;
	}

	public FileInfo getItem(int i) {
		return items.get(i);
	}
	
	/**
	 * Walks items in order and keeps those whose FileInfo is checked; with three items where only
	 * the second is checked, the result holds just that one.
	 */
	public List<FileInfo> getSelectedFiles(){
		checkeditems.clear();
		for(int i=0;i<items.size();i++){
			if(items.get(i).isChecked()){
				checkeditems.add(items.get(i));
			}
		}
		return checkeditems;
	}

	public void showCheck(){
		showCheckBox=true;
		notifyDataSetChanged();
	}
	
	/**
	 * Leaving edit mode also clears every checked flag, so a later showCheck starts with nothing
	 * selected.
	 */
	public void hideCheck(){
		showCheckBox=false;
		for(int i=0;i<items.size();i++){
			items.get(i).setChecked(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the flag on each item that is a folder or is not named ".." in any case, then redraws
	 * so visible boxes match.
	 */
	public void setAllChecked(){
		for(int i=0;i<items.size();i++){
			if(items.get(i).isFolder() ||!items.get(i).getName().equalsIgnoreCase("..")){
				items.get(i).setChecked(true);
			}
		}
		notifyDataSetChanged();
	}
	
	public void setCancelAllChecked(){
		for(int i=0;i<items.size();i++){
			items.get(i).setChecked(false);
		}
		notifyDataSetChanged();
	}
	
	public List<FileInfo> getAllFiles(){
		return items;
	}
	
	/**
	 * Swaps in the new list by reference; getItem, getView and the select helpers read this list
	 * from then on.
	 */
	public void setData(List<FileInfo> options) {
		items = options;
		notifyDataSetChanged();
	}

	public boolean getEditStatu() {
		return showCheckBox;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates the resource id given at construction; a reused convertView keeps its old
			// content until the fields below reset it.
			v = vi.inflate(id, null);
		}

		final FileInfo o = items.get(position);
		if (o != null) {
			LinearLayout ll_f_detail=v.findViewById(R.id.ll_f_detail);
			ImageView im = v.findViewById(R.id.img1);
			TextView t1 = v.findViewById(R.id.TextView01);
			TextView t2 = v.findViewById(R.id.TextView02);
			TextView t3 = v.findViewById(R.id.TextView03);
			ImageView im2 = v.findViewById(R.id.img2);
			ImageView im3 = v.findViewById(R.id.img3);
			CheckBox cb_checed=v.findViewById(R.id.cb_checed);
			
			ImageView img_menu = v.findViewById(R.id.img_menu);
			img_menu.setTag(o);
			img_menu.setOnClickListener(this);
			img_menu.setVisibility(View.GONE);
			// setChecked does not fire the click listener, so binding a recycled box to this
			// item's state writes nothing back to any FileInfo.
			cb_checed.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
			cb_checed.setChecked(o.isChecked());
			cb_checed.setTag(o);
			cb_checed.setOnClickListener(this);
			
			final String data =o.getData();
			// A data value of "folder" in any case marks a directory: folder icon, name only,
			// detail row hidden.
			if (data.equalsIgnoreCase("folder")) {
				im.setImageResource(R.drawable.folder);
				im2.setVisibility(View.GONE);
				im3.setVisibility(View.GONE);
				ll_f_detail.setVisibility(View.GONE);
				if (t1 != null) {
					t1.setText(o.getName());
					t1.setTextColor(Color.BLACK);
				}
			} else if (data.equalsIgnoreCase(mContext.getString(R.string.parentDirectory ))) {
				im.setImageResource(R.drawable.back32);
				im2.setVisibility(View.GONE);
				im3.setVisibility(View.GONE);
				ll_f_detail.setVisibility(View.GONE);
				if (t1 != null) {
					t1.setText(o.getData());
					t1.setTextColor(Color.BLACK);
				}
			} else {
				ll_f_detail.setVisibility(View.VISIBLE);
				im3.setVisibility(View.GONE);
				if(o.isEncrypt()){
					im2.setVisibility(View.VISIBLE);
				}else{
					im2.setVisibility(View.GONE);
				}
				if (t1 != null)
					t1.setText(o.getName());
				if (t2 != null)
					t2.setText(o.getData());
				if (t3 != null)
					t3.setText(o.getLastModifyTime());
				// Names ending in .iva in any case are drawn in red, all others in black.
				if (o.getName().toLowerCase().endsWith(".iva")) {
					t1.setTextColor(Color.RED);
				} else {
					t1.setTextColor(Color.BLACK);
				}
				im2.setVisibility(View.GONE);
				// .pdf files use a fixed icon, the decryp variant when the entry is encrypted, and
				// no thumbnail is read.
				if (o.getName().toLowerCase().endsWith(".pdf")) {
					if(o.isEncrypt()){
						im.setImageResource(R.drawable.pdf_decryp);
					}else{
						im.setImageResource(R.drawable.pdf);
					}
				}
				else {
					// Decodes the thumbnail file synchronously inside getView; a null result falls
					// back to an icon chosen by .iva or .ivp extension and encryption.
					Bitmap bitmap = BitmapFactory.decodeFile(o
							.getThumbnailUrl());
					if (bitmap != null)
						im.setImageBitmap(bitmap);
					else {
						if (o.getName().toLowerCase().endsWith(".iva")) {
							if(o.isEncrypt()){
								im.setImageResource(R.drawable.ic_iva_decryp);
							}else{
								im.setImageResource(R.drawable.ic_iva);
							}
						}

						if (o.getName().toLowerCase().endsWith(".ivp")) {
							if(o.isEncrypt()){
								im.setImageResource(R.drawable.ic_ivp_decryp);
							}else{
								im.setImageResource(R.drawable.ic_ivp);
							}
						
						}
					}

				}
			}
			
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// A tap on a row's box keeps its FileInfo's check in step, for getSelectedFiles.
		if (v.getId() == R.id.cb_checed) {
			((FileInfo) v.getTag()).setChecked(((CheckBox) v).isChecked());
		}
	}

}
