/*
 * Shows a grid of images with a tap-or-long-press selection mode. The selected list runs parallel
 * to list, with one flag per path at the same index, and it is passed in by the fragment, which
 * also tracks the chosen files through addfile. The sharing flag marks selection mode: outside it
 * a tap opens ImageViewer, inside it a tap toggles the item, and a long press toggles the item in
 * either mode. After each toggle, the count returned by addfile decides whether the fragment shows
 * or hides its option menu, and clearselected leaves the mode.
 */
package status.saver.totalstatusdownloader.adapters;

import android.content.Intent;
import android.util.Log;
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
import status.saver.totalstatusdownloader.fragments.image_fragment;

public class image_adapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> list;
    private image_fragment fragment;
    private ArrayList<Boolean> selected;
    /**
     * True while in selection mode. It starts false, is set from the addfile count after each
     * toggle, and is reset by clearselected.
     */
    private boolean sharing=false;
    public image_adapter(ArrayList<String> list, image_fragment fragment, ArrayList<Boolean> selected) {
        this.list = list;
        this.fragment = fragment;
        this.selected = selected;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(fragment.getContext()).inflate(R.layout.image_layout,parent,false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Holder holder1=(Holder)holder;
        Glide.with(fragment.getActivity()).load(list.get(position)).placeholder(R.drawable.placeholder).into(holder1.imageView);
        // The tick image is loaded into every row; whether it can be seen depends only on the flag
        // checked below.
        Glide.with(fragment.getActivity()).load(R.drawable.correct).into(holder1.select);

        // Both branches set visibility because holders are recycled; a reused row would otherwise
        // keep the tick of the item it showed before.
        if (!selected.get(position)){
            holder1.select.setVisibility(View.GONE);
        }
        else {

            holder1.select.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    private class Holder extends RecyclerView.ViewHolder{
        private ImageView imageView,select;
        public Holder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.imageView);
            select=itemView.findViewById(R.id.select);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // In selection mode a tap toggles the item instead of opening it.
                    if (sharing){
                        if (selected.get(position)) {
                            select.setVisibility(View.GONE);
                            selected.set(position, false);
                            // addfile is called with the same path on deselect as on select, and
                            // the count it returns, not the adapter, decides the mode. For
                            // example, deselecting the last item returns 0, so sharing turns false
                            // and the menu is hidden.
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
                        // This branch runs only when sharing is false, so the "mode" extra is
                        // always 0 here.
                        fragment.startActivity(new Intent(fragment.getContext(),ImageViewer.class)
                                .putStringArrayListExtra("list",list).putExtra("image",list.get(position))
                                .putExtra("mode",(sharing)?1:0));
                    }
                }
            });
            // A long press toggles the item whether or not selection mode is on, so it is the way
            // into the mode.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    Log.d("sharinglog", ""+sharing);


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
                    }
                    else {
                        select.setVisibility(View.VISIBLE);
                        selected.set(position, true);

                        int size = fragment.addfile(list.get(position));
                        if (size > 0) {
                            sharing=true;
                            fragment.addOptionMenu();
                        }
                        else {
                            sharing = false;
                            fragment.hideoptionMenu();
                        }
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire and toggle the item back.
                    return true;
                }
            });
        }

    }
    /**
     * Clears every flag, leaves selection mode, hides the menu and redraws all rows so no tick
     * stays visible. The fragment's own record of files is not touched here.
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
