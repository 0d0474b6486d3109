/*
 * Shows each host as its alias, or a numbered default, followed by its "Name". A tap on a row of
 * the list it wires itself to selects that row.
 */
package com.galmelia.zyy_home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elraVel.appname.R;
import com.galmelia.zyy_home.model.Doc;

import java.util.List;

/** The account's hosts to choose one from: a tap on a row of the list selects it. */
public class MyHostListAdapter extends MySingleAdapter {
	private final Context context;

	public MyHostListAdapter(Context ctx, List<Doc> hosts, int layout, ListView list) {
		super(ctx, hosts, layout);
		context = ctx;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The base adapter stores the choice and redraws the list, which highlights the
				// tapped row.
				setSelectedPosition(position);
			}
		});
	}

	@Override
	protected String getText(int position) {
		Object alias = items.get(position).get("Alias");
		// A missing or empty alias becomes the default label plus a 1-based number; for example,
		// position 0 gives the label followed by "1".
		String name = alias == null || alias.toString().length() == 0
				? context.getString(R.string.register_master) + (position + 1) : alias.toString();
		return name + "  " + items.get(position).get("Name");
	}
}
