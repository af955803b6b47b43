/*
 * Binds a list of Option rows to a file-list layout and keeps the list's edit mode. The caller
 * swaps lists with setData and switches edit mode with showCheck and hideCheck. getView then reads
 * each Option's parent, folder, encrypted and checked flags to pick the icon, the detail lines and
 * whether the check box shows. The caller reads the ticks back through getAllFiles.
 */
package com.dorlavia.office.key.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.office.key.R;
import com.dorlavia.office.key.model.Option;
import com.dorlavia.office.key.utils.FileUtils;

import java.io.File;
import java.util.List;

import org.holoeverywhere.LayoutInflater;

/**
 * Lists the user's files as Option rows: ZipFileAdapter's twin. Check state lives on each Option;
 * in edit mode every row but ".." shows its check box, and an encrypted file shows the encrypted
 * mark beside its type icon.
 */
public class DownloadAdapter extends ArrayAdapter<Option> {

	/**
	 * id is the row layout inflated for every new row; items is the list actually shown, which
	 * setData may replace.
	 */
	private Context c;
	private int id;
	private List<Option> items;
	private boolean showCheckBox = false;

	public DownloadAdapter(Context context, int textViewResourceId,
			List<Option> objects) {
		super(context, textViewResourceId, objects);
		c = context;
		id = textViewResourceId;
		items = objects;
	}

	/**
	 * Counted from items rather than from ArrayAdapter's own list, which keeps the constructor's
	 * list even after setData swaps items.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	public Option getItem(int i) {
		return items.get(i);
	}

	public void showCheck() {
		showCheckBox = true;
		notifyDataSetChanged();
	}

	/** Leaving edit mode clears every check, so the next showCheck starts with nothing ticked. */
	public void hideCheck() {
		showCheckBox = false;
		setCancelAllChecked();
	}

	public void setAllChecked() {
		for (Option o : items) {
			// The ".." parent row never gets ticked, so select-all picks only real files and
			// folders.
			if (!o.isParent()) {
				o.setChecked(true);
			}
		}
		notifyDataSetChanged();
	}

	public void setCancelAllChecked() {
		for (Option o : items) {
			o.setChecked(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy: the caller reads check state from it, and any change it
	 * makes shows on the next refresh.
	 */
	public List<Option> getAllFiles() {
		return items;
	}

	public void setData(List<Option> options) {
		items = options;
		notifyDataSetChanged();
	}

	public boolean getEditStatu() {
		return showCheckBox;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(id, null);
		}
		// Every piece of row state below is set on each call, because a recycled convertView still
		// shows its previous row.
		Option o = items.get(position);
		LinearLayout ll_f_detail = (LinearLayout) v.findViewById(R.id.ll_f_detail);
		ImageView im = (ImageView) v.findViewById(R.id.img1);
		TextView t1 = (TextView) v.findViewById(R.id.TextView01);
		TextView t2 = (TextView) v.findViewById(R.id.TextView02);
		TextView t3 = (TextView) v.findViewById(R.id.TextView03);
		ImageView im2 = (ImageView) v.findViewById(R.id.img2);
		CheckBox cb_checed = (CheckBox) v.findViewById(R.id.cb_checed);

		// A tap on the box goes to the row, whose click keeps the Option's check in step.
		cb_checed.setClickable(false);
		cb_checed.setVisibility(showCheckBox && !o.isParent() ? View.VISIBLE : View.GONE);
		cb_checed.setChecked(o.isChecked());
		im2.setVisibility(o.isEncrypt() ? View.VISIBLE : View.GONE);
		if (o.isParent()) {
			im.setImageResource(R.drawable.back32);
			ll_f_detail.setVisibility(View.GONE);
			t1.setText(o.getData());
		} else if (o.isFolder()) {
			im.setImageResource(R.drawable.folder);
			ll_f_detail.setVisibility(View.GONE);
			t1.setText(o.getName());
		} else {
			im.setImageResource(icon(o));
			ll_f_detail.setVisibility(View.VISIBLE);
			t1.setText(o.getName());
			t2.setText(o.getData());
			t3.setText(o.getLastModifyTime());
		}
		return v;
	}

	private static int icon(Option o) {
		// An encrypted PDF, IVA or IVP gets its own icon; other types use one icon either way and
		// rely on the img2 mark. Zip is not one of FileUtils' types and lands in default, so it is
		// told by suffix: "a.ZIP" gives the zip icon and "a.rar" the generic one.
		switch (FileUtils.parseFileType(new File(o.getName()))) {
		case PDF:
			return o.isEncrypt() ? R.drawable.pdf_decryp : R.drawable.pdf;
		case IVA:
			return o.isEncrypt() ? R.drawable.ic_iva_decryp : R.drawable.ic_iva;
		case IVP:
			return o.isEncrypt() ? R.drawable.ic_ivp_decryp : R.drawable.ic_ivp;
		case IMAGE:
			return R.drawable.ic_file_image;
		case OFFICE:
			return R.drawable.ic_file_office;
		case TIF:
			return R.drawable.ic_file_tif;
		case DWG:
			return R.drawable.ic_file_dwg;
		default:
			return "zip".equalsIgnoreCase(FileUtils.getFileSuffix(o.getName()))
					? R.drawable.ic_file_zip : R.drawable.ic_file_other;
		}
	}
}
