/*
 * Shows one image full screen with pinch zoom, loading the path from the fragment's arguments into
 * a TouchImageView through Glide. A progress view in the layout stays visible until the image is
 * ready. Taps on the image are forwarded to the host activity, which must implement clicka.
 */
package status.saver.totalstatusdownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ortiz.touchview.TouchImageView;

import status.saver.totalstatusdownloader.R;
import status.saver.totalstatusdownloader.interfaces.clicka;

public class zoom_image_fragment extends Fragment {

    private Context context;

    /**
     * Returns a new fragment whose arguments carry the path under "path", the key that
     * onActivityCreated reads back.
     */
    public zoom_image_fragment newinstance(String path) {

        zoom_image_fragment zoom_image_fragment = new zoom_image_fragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        zoom_image_fragment.setArguments(bundle);
        return zoom_image_fragment;
    }

    private BottomSheetDialog bottomSheetDialog;
    private clicka clickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle state) {
        view = layoutInflater.inflate(R.layout.zoom_image, viewGroup, false);
        return view;
    }

    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The cast throws ClassCastException if the host activity does not implement clicka.
        clickListener = (clicka) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            TouchImageView photoView = view.findViewById(R.id.imageView);
            // Both callbacks return false, so Glide still handles display and errors itself. The
            // listener only hides the progress view on success. After a load failure, the spinner
            // stays shown.
            Glide.with(getContext()).load(getArguments().getString("path")).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {

                    view.findViewById(R.id.progress).setVisibility(View.GONE);
                    return false;
                }
            }).into(photoView);

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap on the image sends the constant 1 to the host.
                    clickListener.click(1);
                }
            });

        } catch (Exception e) {
            // Failures here, such as missing arguments or an absent view, are only logged under
            // the tag "err". The image stays empty.
            Log.d("err",e.toString());
        }
    }
}
