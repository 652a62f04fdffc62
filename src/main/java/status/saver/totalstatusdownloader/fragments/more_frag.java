/*
 * Builds a list of options from icon and caption pairs. The inflated grid_recycler layout is
 * itself the RecyclerView: setAdapter gives it a vertical LinearLayoutManager and a more_adapter
 * built from the pairs. Setup happens in onViewCreated, once the view exists.
 */
package status.saver.totalstatusdownloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import status.saver.totalstatusdownloader.R;
import status.saver.totalstatusdownloader.adapters.more_adapter;
import status.saver.totalstatusdownloader.more_model;

public class more_frag extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_recycler,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdapter(view);
    }


    private void setAdapter(View view){
        // The cast depends on grid_recycler having a RecyclerView as its root view.
        RecyclerView recyclerView = (RecyclerView)view;
        // Without a context nothing is set up, and the list stays without an adapter.
        if(getContext()!=null){
            List<more_model> list=new ArrayList<>();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // images and txts are paired by index, so txts needs an entry for each image. Their
            // order is the on-screen order.
            int[] images={R.drawable.more1, R.drawable.more_msg,R.drawable.more_repeat,R.drawable.ic_help_black_24dp,R.drawable.ic_settings_black_24dp};
            String[] txts={"EMPTY MESSAGES","DIRECT CHAT","REPEATED TEXT","HELP","SETTING"};
            // The loop is bounded by images; for example, index 3 pairs the help icon with "HELP".
            for(int i=0;i<images.length;i++){
                list.add(new more_model(images[i],txts[i]));
            }
            recyclerView.setAdapter(new more_adapter(getContext(),list));
        }

    }
}
