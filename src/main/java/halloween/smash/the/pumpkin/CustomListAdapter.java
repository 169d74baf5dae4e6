/*
 * Adapts a list of strings to rows of the columna_usuario layout and styles each row's text with
 * the blocked.ttf asset font. An entry containing the marker "->" is shown without the marker, in
 * bold, one point larger and in a lighter color, so that it stands out from the others.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomListAdapter extends ArrayAdapter<String> {

	private Context context;
	List<String> items;
	
	public CustomListAdapter(Context context, int resourceId, List<String> items) {
		super(context, resourceId, items);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, and convertView is not used.
		View row = inflater.inflate(R.layout.columna_usuario, parent, false);
		
		Typeface typeFace = Typeface.createFromAsset(this.context.getAssets(), "blocked.ttf");
	     
		TextView tv = (TextView) row.findViewById(R.id.userRankingRow);
		tv.setText(items.get(position));
		tv.setTypeface(typeFace);
		tv.setTextSize(20);
		
		tv.setTextColor(Color.parseColor("#BDD631"));
		
		if(items.get(position).contains("->")){
			tv.setText(items.get(position).replace("->", ""));
		// Style 1 is Typeface.BOLD.
		tv.setTypeface(typeFace, 1);
		tv.setTextSize(21);
		tv.setTextColor(Color.parseColor("#DFEE7D"));
		}
		
		return row;
	}	
}
