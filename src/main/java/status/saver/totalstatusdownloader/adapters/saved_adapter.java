/*
 * Shows saved images and videos in rows built in code, with the same selection mode as the image
 * grid. A long press, or a tap while selecting, toggles an item and passes its path to the
 * fragment's addfile, whose returned count shows or hides the fragment's option menu. Outside
 * selection mode, a tap opens .mp4 files in VideoPlayer and every other file in ImageViewer, both
 * with mode 1 and the full list. Video rows show a play overlay and the matching entry of time, so
 * time and selected must be indexed like list.
 */
package status.saver.totalstatusdownloader.adapters;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import status.saver.totalstatusdownloader.ImageViewer;
import status.saver.totalstatusdownloader.R;
import status.saver.totalstatusdownloader.VideoPlayer;
import status.saver.totalstatusdownloader.fragments.saved_fragment;

public class saved_adapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * time runs parallel to list; its entry is shown only for rows whose path does not end in .jpg
     * or .jpeg.
     */
    private ArrayList<String> list,time;
    private saved_fragment fragment;
    /**
     * True while in selection mode. It is set from the addfile count after each toggle and cleared
     * by clearselected.
     */
    private boolean sharing=false;
    private ArrayList<Boolean> selected;
    public saved_adapter(ArrayList<String> list,ArrayList<String> time, saved_fragment fragment,ArrayList<Boolean> selected) {
        this.list = list;
        this.fragment = fragment;
        this.time=time;
        this.selected=selected;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each row is a LinearLayout holding a ViewStub that is inflated at once to video_layout,
        // so the ids looked up in Holder come from that layout.
        LinearLayout linearLayout=new LinearLayout(fragment.getContext());
        ViewStub viewStub=new ViewStub(fragment.getContext());
        linearLayout.addView(viewStub);
        viewStub.setLayoutResource(R.layout.video_layout);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        viewStub.setLayoutParams(layoutParams);
        linearLayout.setLayoutParams(layoutParams);
        // The stub was added to the LinearLayout first because ViewStub.inflate needs a parent to
        // replace itself in and throws without one.
        viewStub.inflate();

        return new Holder(linearLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
       // Any exception while binding is caught and ignored, which leaves the row only as far along
       // as it was set before the throw.
       try {
           Holder holder1 = (Holder) holder;
           // The placeholder is set first so a recycled row does not show its old image while
           // Glide loads the new one.
           holder1.imageView.setImageResource(R.drawable.placeholder);
           String img=list.get(position);
           // Only .jpg and .jpeg count as images here. For example, "a.jpeg" hides the play
           // overlay, while "a.mp4" or "a.png" shows it along with the time entry.
           if (img.endsWith(".jpg") || img.endsWith(".jpeg")) {
               holder1.play.setVisibility(View.GONE);
           } else {
               holder1.play.setVisibility(View.VISIBLE);
               holder1.textView.setText(time.get(position));
           }
           // Glide.with(fragment) ties the load to the fragment's lifecycle.
           Glide.with(fragment).load(list.get(position)).placeholder(R.drawable.placeholder).into(holder1.imageView);
           Glide.with(fragment).load(R.drawable.correct).into(holder1.select);

           // Both branches set the tick's visibility so a recycled row does not keep the previous
           // item's state.
           if (!selected.get(position)) {
               holder1.select.setVisibility(View.GONE);
           } else {

               holder1.select.setVisibility(View.VISIBLE);
           }
       }
       catch (Exception e){}

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    private class Holder extends RecyclerView.ViewHolder{
        private ImageView imageView,select;
        private LinearLayout play;
        private TextView textView;
        public Holder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.imageView);
            play=itemView.findViewById(R.id.play);
            textView=itemView.findViewById(R.id.textView);
            select=itemView.findViewById(R.id.select);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    if (sharing) {
                        if (selected.get(position)) {
                            select.setVisibility(View.GONE);
                            selected.set(position, false);
                            // The same addfile call is made on deselect as on select; a returned
                            // count of 0 ends selection mode and hides the menu.
                            int size = fragment.addfile(list.get(position));


                            Log.d("sharinglog", "size " + size);
                            if (size > 0) {
                                sharing = true;
                                fragment.addOptionMenu();
                            } else {
                                sharing = false;
                                fragment.hideoptionMenu();


                            }
                        } else {
                            select.setVisibility(View.VISIBLE);
                            selected.set(position, true);

                            int size = fragment.addfile(list.get(position));
                            if (size > 0) {
                                if (!sharing) {
                                    sharing = true;
                                    fragment.addOptionMenu();
                                }
                            } else {
                                sharing = false;

                            }
                        }
                    }
                    else {
                        // The tap test checks for .mp4 while the bind test checks for .jpg and
                        // .jpeg. For example, "a.png" shows a play overlay in its row but opens in
                        // ImageViewer.
                        if (list.get(getAdapterPosition()).endsWith(".mp4")){
                            fragment.startActivity(new Intent(fragment.getContext(), VideoPlayer.class).putStringArrayListExtra("list",list).putExtra("video",list.get(getAdapterPosition())).putExtra("mode",1));
                        }
                        else {
                            fragment.startActivity(new Intent(fragment.getContext(),ImageViewer.class).putStringArrayListExtra("list",list).putExtra("image",list.get(getAdapterPosition())).putExtra("mode",1));
                        }
                    }
                }
            });
            // A long press toggles the item in either mode and is how selection mode begins.
            // Returning true keeps the click listener from also firing.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    Log.d("sharinglog", "" + sharing);


                    if (selected.get(position)) {
                        select.setVisibility(View.GONE);

                        selected.set(position, false);


                        int size = fragment.addfile(list.get(position));
                        if (size > 0) {
                            if (!sharing) {
                                sharing = true;
                                fragment.addOptionMenu();
                            }


                        } else {
                            sharing = false;
                            fragment.hideoptionMenu();
                        }
                    } else {
                        select.setVisibility(View.VISIBLE);
                        selected.set(position, true);

                        int size = fragment.addfile(list.get(position));
                        if (size > 0) {
                            sharing = true;
                            fragment.addOptionMenu();
                        } else {
                            sharing = false;
                            fragment.hideoptionMenu();
                        }
                    }
                    return true;
                }
            });
        }

    }
    /**
     * Clears every flag, leaves selection mode, hides the menu and redraws all rows so no tick
     * stays visible.
     */
    public void clearselected(){
        for (int i=0;i<selected.size();i++){
            selected.set(i,false);
        }
        sharing=false;
        fragment.hideoptionMenu();
        notifyDataSetChanged();
    }

}
