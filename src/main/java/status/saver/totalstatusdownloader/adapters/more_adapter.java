/*
 * Lists the menu entries given as more_model objects, with each row showing the entry's icon and
 * name. Tapping a row starts one of five screens chosen by the row's position: positions 0 to 4
 * map to EmptyMessages, directChat, repeatedText, howtouse and Setting. The order of more_models
 * must therefore match that switch. Rows 3 and 4 show their icon in a second image view.
 */
package status.saver.totalstatusdownloader.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import status.saver.totalstatusdownloader.EmptyMessages;
import status.saver.totalstatusdownloader.R;
import status.saver.totalstatusdownloader.Setting;
import status.saver.totalstatusdownloader.directChat;
import status.saver.totalstatusdownloader.howtouse;
import status.saver.totalstatusdownloader.more_model;
import status.saver.totalstatusdownloader.repeatedText;

public class more_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<more_model> more_models;
    public more_adapter(Context context, List<more_model> more_models) {
        this.context = context;
        this.more_models = more_models;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(context).inflate(R.layout.more_item,parent,false);
        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,final int position) {
       more_model more_model = more_models.get(position);
       viewholder viewholder=(viewholder) holder;
       // Positions 3 and 4 use the icon2 view and the rest use icon. Both views get a visibility
       // on every bind, because a recycled row would otherwise keep the other layout's icon.
       if (position==3 || position==4){
           viewholder.iconImage2.setVisibility(View.VISIBLE);
           viewholder.iconImage2.setImageResource(more_model.getIcon());
           viewholder.iconImage.setVisibility(View.GONE);
       }
       else {
           viewholder.iconImage2.setVisibility(View.GONE);
           viewholder.iconImage.setVisibility(View.VISIBLE);
           viewholder.iconImage.setImageResource(more_model.getIcon());
       }
       viewholder.name.setText(more_model.getName());
       // The listener is replaced on each bind and captures that bind's position, which picks the
       // target screen.
       viewholder.itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = null;
               // For example, a tap on the row at position 2 builds an intent for repeatedText.
               switch (position){
                   case 0:
                       intent=new Intent(context, EmptyMessages.class);
                       break;
                   case 1:
                       intent=new Intent(context, directChat.class);
                       break;
                   case 2:
                       intent=new Intent(context, repeatedText.class);
                       break;
                   case 3:
                       intent=new Intent(context, howtouse.class);
                       break;
                   case 4:
                       intent=new Intent(context, Setting.class);
                       break;
               }
               // Positions above 4 leave the intent null, so a tap on such a row does nothing.
               if (intent!=null){
                   context.startActivity(intent);
               }
           }
       });
    }

    @Override
    public int getItemCount() {
        return more_models.size();
    }
    /**
     * Holds both icon views; onBindViewHolder shows exactly one of them.
     */
    private class viewholder extends RecyclerView.ViewHolder{
        private ImageView iconImage,iconImage2;
        private TextView name;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            iconImage2=itemView.findViewById(R.id.icon2);
            iconImage=itemView.findViewById(R.id.icon);
            name=itemView.findViewById(R.id.name);
        }
    }
}
