/*
 * Adapter that shows a list of Message objects, one row per message. Each getView call inflates a
 * fresh cell layout without reusing convertView and applies the bundled font to both text views.
 * It fills them with the recipient and with the message state translated by Misel. getCount
 * reports the list size, while getItem and getItemId both return the position itself.
 */
package pkg.yadambashesms;

import Other.Message;
import Other.Misel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ReportListData extends BaseAdapter {

	List<Message> _lstMessages;
	Context context;
	Misel _mis;
	/**
	 * This field is static, so all instances share it, and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;

	public ReportListData(Context context,List<Message> lstMessages) {

		this.context = context;
		_mis=new Misel(context);
		_lstMessages =lstMessages;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return _lstMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		TextView msgReceipient;
		TextView msgState;
	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BKoodakBold.ttf");
		View rowView;
		rowView = inflater.inflate(R.layout.cell, null);
		holder.msgReceipient = (TextView) rowView.findViewById(R.id.logdate);
		holder.msgReceipient.setTypeface(tf);
		holder.msgState = (TextView) rowView.findViewById(R.id.logtext);
		holder.msgState.setTypeface(tf);
		
		

		// The position indexes straight into the list, so it must stay below getCount.
		holder.msgReceipient.setText(" مخاطب: "	+ _lstMessages.get(position).getSmsReceipient());
		holder.msgState.setText(" وضعیت:  "	+ _mis.TranslateState(_lstMessages.get(position).getMessageState()));
		
		return rowView;
	}

}
