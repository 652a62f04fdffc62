/*
 * Repeats the text the user enters a chosen number of times and offers the result for sharing or
 * copying. onCreateView inflates the layout and keeps it in view, and onCreate keeps the activity
 * as context; both must run before onActivityCreated, which looks up the inputs and attaches the
 * repeat button's listener. That listener validates the inputs and calls dowork. dowork builds the
 * repeated string on a new thread, then posts to the main thread to show it and to attach share,
 * copy and status listeners that capture that result.
 */
package status.saver.totalstatusdownloader.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import status.saver.totalstatusdownloader.R;

public class repeater_fragment extends Fragment {
    /**
     * Root view kept from onCreateView; onActivityCreated and the runnable posted by dowork look
     * up every widget through it.
     */
    private View view;
    /**
     * Activity set in onCreate; the copy button uses it for the clipboard service and the toast.
     */
    private Context context;
    /**
     * Kept as a field because the result buttons set their "Please enter text here" error on this
     * input.
     */
    private EditText editText;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view=inflater.inflate(R.layout.repeat,container,false);
        return view;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
    }
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        editText=view.findViewById(R.id.edit);
        final EditText count=view.findViewById(R.id.editText2);
        final Switch newlineswitch=view.findViewById(R.id.switch2);
        final Button repeatbutton=view.findViewById(R.id.repeat);
        // The listener checks the text first, then the count; only when both are present does it
        // call dowork, so each error marks the field that caused it.
        repeatbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data=editText.getText().toString();
                boolean isdataempty=data.isEmpty();
                if (!isdataempty) {
                    // Integer.parseInt throws NumberFormatException for text that is not a whole
                    // number or is beyond int range; that count is refused like an empty one.
                    if (!count.getText().toString().isEmpty()){
                        // The switch state becomes dowork's check flag, which decides whether each
                        // copy is preceded by a newline.
                        boolean check=newlineswitch.isChecked();
                        try {
                         if (check){
                             dowork(data,Integer.parseInt(count.getText().toString()),check);
                         }else{
                             // isdataempty is always false in this branch, so with the switch off
                             // the copies are joined with no separator.
                             dowork(data,Integer.parseInt(count.getText().toString()),isdataempty);
                         }
                        } catch (NumberFormatException e) {
                            count.setError("input number");
                        }
                    }else count.setError("input number");
                }else
                    editText.setError("Please input text");
            }
        });
    }
    /**
     * Example: data "ab" and count 3 give "\nab\nab\nab" with check true, or "ababab" with check
     * false. A count of 0 or less skips the loop, so the result is empty and every result button
     * then sets an error on the input instead of acting.
     */
    private void dowork(final String data, final int count, final boolean check){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled only on the worker thread and read only in the posted runnable, which
                // runs after the loop finishes.
                final StringBuilder stringBuilder=new StringBuilder();
                for (int i=0;i<count;i++){
                    if (check){
                        stringBuilder.append("\n"+data);
                    }else stringBuilder.append(data);
                }
                // Views may only be changed on the main thread, so the result is handed to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Each listener below captures this string, so a later repeat replaces the
                        // listeners and they then use the new result.
                        final String text=stringBuilder.toString();
                        TextView textView=view.findViewById(R.id.text);
                        textView.setText(text);
                        view.findViewById(R.id.whats).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!text.isEmpty()) {
                                    try {
                                        // ACTION_SEND limited by setPackage to one app; any
                                        // exception from startActivity, such as no app handling
                                        // the intent, is dropped without a message.
                                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                        sharingIntent.setType("text/plain");
                                        sharingIntent.setPackage("com.whatsapp");
                                        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                                        startActivity(sharingIntent);
                                    } catch (Exception e) {

                                    }
                                }else editText.setError("Please enter text here");

                            }
                        });
                        // Same text/plain send with no package set, so the system offers every app
                        // that handles it.
                        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!text.isEmpty()) {
                                    try {
                                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                        sharingIntent.setType("text/plain");
                                        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                                        startActivity(sharingIntent);
                                    } catch (Exception e) {

                                    }
                                }else editText.setError("Please enter text here");
                            }
                        });
                        ImageView imageView=view.findViewById(R.id.download);
                        // The download view is reused as a copy button by swapping its icon.
                        imageView.setImageResource(R.drawable.copy);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!text.isEmpty()){
                                try {
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // "empty" is only the clip's label; the clip's content is the
                                    // repeated text.
                                    ClipData clip = ClipData.newPlainText("empty", text);
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
                                }catch (Exception e){

                                }
                                }else editText.setError("Please enter text here");
                            }
                        });
                        // Sends the same intent as the button at whats.
                        view.findViewById(R.id.makestatus).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!text.isEmpty()) {
                                    try {
                                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                        sharingIntent.setType("text/plain");
                                        sharingIntent.setPackage("com.whatsapp");
                                        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                                        startActivity(sharingIntent);
                                    } catch (Exception e) {

                                    }
                                }else editText.setError("Please enter text here");
                            }
                        });
                        // image1 is shown once a result has been produced.
                        view.findViewById(R.id.image1).setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }
}
