/*
 * Shows a list of rows that each carry one switch, all bound to a single stored boolean preference
 * that defaults to on when nothing is saved. Every row uses the same view type and reads and
 * writes the same key, so every switch shows and changes the same setting. Flipping a switch first
 * saves the new value. It then sends a local broadcast with action "watcher" whose "data" extra is
 * "start" or "stop", so a receiver registered for that action can react.
 */
package status.saver.totalstatusdownloader.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import status.saver.totalstatusdownloader.R;

public class settingadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The only view type; getItemViewType returns it for every position, so onCreateViewHolder
     * never looks at viewType.
     */
    private final int FORG=1;
    private String names[];
    private Context context;
    /**
     * names sets the row count through its length; its strings are not shown in any row.
     */
    public settingadapter(String names[],Context context){
        this.names=names;
        this.context=context;
    }

    public int getItemViewType(int position){
        return FORG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new foregroundholder(LayoutInflater.from(context).inflate(R.layout.foreground_noti,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates foregroundholder instances.
        foregroundholder foregroundholder=(settingadapter.foregroundholder)holder;
        boolean b=isforegroundallowed();
        // Both branches apply the stored value. It is set before the new listener is attached
        // below, so that listener does not fire for the initial value.
        if(b){
            foregroundholder.aSwitch.setChecked(b);
        }
        else
        {
            foregroundholder.aSwitch.setChecked(b);
        }
        foregroundholder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveforeg(isChecked);

                if(isChecked){
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("watcher").putExtra("data","start"));
                }else{
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("watcher").putExtra("data","stop"));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return names.length;
    }
    private class foregroundholder extends RecyclerView.ViewHolder{
        private Switch aSwitch;
        public foregroundholder(@NonNull View itemView) {
            super(itemView);
            aSwitch=itemView.findViewById(R.id.switch2);

        }
    }

    /**
     * A missing key reads as true, so the setting counts as on until the user first turns it off.
     */
    private boolean isforegroundallowed(){
        SharedPreferences sharedPreferences=context.getSharedPreferences("FOREG",Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("foreg",true);
    }
    private void saveforeg(boolean b){
        SharedPreferences save=context.getSharedPreferences("FOREG",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=save.edit();
        editor.putBoolean("foreg",b);
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // broadcast sent right after and later reads already see the new value.
        editor.apply();
    }
}
