/*
 * Shows a horizontal strip of images, one per path string in list, each loaded by Glide with a
 * placeholder showing until the load finishes. Tapping an image starts ImageViewer with the whole
 * list and the tapped path as extras.
 */
package status.saver.totalstatusdownloader.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import status.saver.totalstatusdownloader.ImageViewer;
import status.saver.totalstatusdownloader.R;
import status.saver.totalstatusdownloader.interfaces.horizonal_recycle_interface;

public class horizonal_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> list;
    private Context context;
    private horizonal_recycle_interface horizonal_recycle_interface;
    public horizonal_adapter(ArrayList<String> list, Context context) {
        this.list = list;
        this.context = context;
        // The context must implement horizonal_recycle_interface; any other context makes this
        // cast throw ClassCastException, and the adapter cannot be built.
        horizonal_recycle_interface=(horizonal_recycle_interface)context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v=LayoutInflater.from(context).inflate(R.layout.image_layout,parent,false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Holder holder1=(Holder)holder;
        Glide.with(context).load(list.get(position)).placeholder(R.drawable.placeholder).into(holder1.imageView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    private class Holder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        public Holder(@NonNull View itemView) {
            super(itemView);
            // The click listener is set once per holder rather than on each bind, so it has to
            // read the row's position when the tap happens.
            imageView=itemView.findViewById(R.id.imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position at tap time, so the "image"
                    // extra names the path that row is showing now, even after the row has been
                    // recycled.
                    context.startActivity(new Intent(context,ImageViewer.class)
                            .putStringArrayListExtra("list",list)
                            .putExtra("image",list.get(getAdapterPosition())));
           }
            });



        }
    }
}
