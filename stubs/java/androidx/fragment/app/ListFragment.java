package androidx.fragment.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's ListFragment: it drives the ListView with the id
 * android.R.id.list in the fragment's view.
 */
public class ListFragment extends Fragment {

	public void setListAdapter(ListAdapter adapter) {
		final ListView list = (ListView) getView().findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(list, view, position, id);
			}
		});
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}
}
