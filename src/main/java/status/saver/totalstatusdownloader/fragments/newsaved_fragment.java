/*
 * Shows a centred progress spinner inside a frame that fills its parent; onCreate and
 * onActivityCreated only call through to the superclass.
 */
package status.saver.totalstatusdownloader.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class newsaved_fragment extends Fragment {
	private FrameLayout root;

	/**
	 * An instance method that returns a new fragment whose arguments hold the list under "files";
	 * use the returned fragment, not the one it was called on.
	 */
	public newsaved_fragment newInstance(ArrayList<String> list) {
		newsaved_fragment frag = new newsaved_fragment();
		Bundle args = new Bundle();
		args.putStringArrayList("files", list);
		frag.setArguments(args);
		return frag;
	}


	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept in a field so the frame can still be reached after onCreateView returns.
		root = new FrameLayout(getActivity());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(layoutParams);

		ProgressBar progressBar = new ProgressBar(getContext());
		FrameLayout.LayoutParams layoutParams1=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(layoutParams1);
		// Gravity is set on the same params object the spinner already holds, so it still centres
		// it.
		layoutParams1.gravity= Gravity.CENTER;
		root.addView(progressBar);
		return root;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
}
