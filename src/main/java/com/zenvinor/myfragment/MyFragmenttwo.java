package com.zenvinor.myfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvinor.activity.R;

/**
 * Takes a Context; the framework re-creates fragments through the no-argument constructor, and
 * such a fragment inflates with its activity. The lint warning for the Context one is suppressed.
 */
@SuppressLint("ValidFragment")
public class MyFragmenttwo extends Fragment {

	private Context ctx; // 上下文

	public MyFragmenttwo() {
	}

	public MyFragmenttwo(Context context) {
		this.ctx = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(ctx != null ? ctx : getActivity(), R.layout.fragment_my01, null);

		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.Fragment01Linear);
		// Reuses the fragment_my01 layout with a different background and hides its start control.
		layout.setBackgroundResource(R.drawable.guidance_new2);
		view.findViewById(R.id.start).setVisibility(View.INVISIBLE);

		return view;
	}

}
