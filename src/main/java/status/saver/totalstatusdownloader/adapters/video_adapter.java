/*
 * Shows video thumbnails, each with a time label, and lets the user pick several for a batch
 * action run by the hosting video_fragment. The adapter shares three lists with the fragment by
 * index: list holds paths, time holds labels and selected holds one flag per item, so they must
 * keep the same length and order. A long press toggles an item's selection. While sharing is true
 * a plain tap toggles too; otherwise it opens VideoPlayer with the whole list and the tapped path.
 * Each toggle also calls the fragment's addfile, and the number it returns decides whether the
 * fragment's option menu is shown or hidden.
 */
package status.saver.totalstatusdownloader.adapters;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import status.saver.totalstatusdownloader.R;
import status.saver.totalstatusdownloader.VideoPlayer;
import status.saver.totalstatusdownloader.fragments.video_fragment;

public class video_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> list,time;
    private video_fragment fragment;
    /**
     * True while a selection is in progress; it turns plain taps from opening the player into
     * toggling selection.
     */
    private boolean sharing = false;
    /**
     * Passed in by the fragment and changed here in place, so the fragment and the adapter see the
     * same flags.
     */
    private ArrayList<Boolean> selected;

    public video_adapter(ArrayList<String> list, ArrayList<String> time, video_fragment fragment, ArrayList<Boolean> selected) {
        this.list = list;
        this.fragment = fragment;
        this.time = time;
        this.selected = selected;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.video_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        try {
            Holder h = (Holder) holder;
            // Glide loads the thumbnail from the file path and shows the placeholder drawable
            // until it is ready.
            Glide.with(fragment).load(list.get(position)).placeholder(R.drawable.placeholder).into(h.imageView);
            h.textView.setText(this.time.get(position));

            //show select image
            Glide.with(fragment).load(R.drawable.correct).into(h.select);
            if (selected.get(position)) {
                h.select.setVisibility(View.VISIBLE);
            } else {
                h.select.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Resets every flag and the sharing mode, asks the fragment to hide its menu, and rebinds all
     * rows so their check marks disappear.
     */
    public void clearselected() {
        for (int i = 0; i < selected.size(); i++) {
            selected.set(i, false);
        }
        sharing = false;
        //remove option menu
        fragment.hideoptionMenu();
        notifyDataSetChanged();
    }

    private class Holder extends RecyclerView.ViewHolder {
        private ImageView imageView, select;
        private TextView textView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
            select = itemView.findViewById(R.id.select);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the item's current index, which can differ from the
                    // position it was bound at once items have moved.
                    int i = getAdapterPosition();
                    if (sharing) {
                        boolean b = selected.get(i);
                        if (b) {
                            select.setVisibility(View.GONE);
                            selected.set(i, false);
                            // A returned number above zero keeps the mode and the menu; zero ends
                            // selection mode and hides the menu.
                            int size = fragment.addfile(list.get(i));
                            Log.d("sharinglog", "size " + size);
                            if (size > 0) {
                                //sharing already go
                                sharing = true;
                                fragment.addOptionMenu();
                            } else {
                                //sharing just finished
                                sharing = false;
                                fragment.hideoptionMenu();
                            }
                        } else {
                            select.setVisibility(View.VISIBLE);
                            selected.set(i, true);
                            // When sharing is already on, picking another item leaves the menu as
                            // it is; addOptionMenu runs only when the mode starts.
                            if (fragment.addfile(list.get(i)) > 0) {
                                if (!sharing) {
                                    sharing = true;
                                    fragment.addOptionMenu();
                                }
                            } else {
                                sharing = b;
                            }
                        }
                    } else {
                        // The mode extra is 1 when sharing is true and 0 otherwise; this branch
                        // runs only when sharing is false, so it passes 0.
                        fragment.startActivity(new Intent(fragment.getContext(), VideoPlayer.class).putStringArrayListExtra("list", list).putExtra("video", list.get(getAdapterPosition())).putExtra("mode", sharing ? 1 : 0));
                    }
                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press works whether or not sharing is on, and it is how selection
                    // mode starts from the plain list.
                    int pos = getAdapterPosition();
                    Log.d("sharinglog", "" + sharing);
                    boolean b = selected.get(pos);
                    if (b) {
                        select.setVisibility(View.GONE);
                        selected.set(pos, false);
                        int size = fragment.addfile(list.get(pos));
                        if (size > 0) {
                            //sharing already go
                            if (!sharing) {
                                sharing = b;
                                fragment.addOptionMenu();
                            }
                        } else {
                            //sharing just finished
                            sharing = false;
                            fragment.hideoptionMenu();
                        }
                    } else {
                        select.setVisibility(View.VISIBLE);
                        selected.set(pos, true);
                        // A long press on an unpicked item turns sharing on and shows the menu
                        // when addfile reports at least one item.
                        if (fragment.addfile(list.get(pos)) > 0) {
                            sharing = true;
                            fragment.addOptionMenu();
                        } else {
                            sharing = b;
                            fragment.hideoptionMenu();
                        }
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // run for the same gesture.
                    return true;
                }
            });
        }
    }
}
