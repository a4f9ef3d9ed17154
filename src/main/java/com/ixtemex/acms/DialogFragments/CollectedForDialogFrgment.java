/*
 * Shows a full-screen, searchable list of "collected for" entries and hands the one the user taps
 * back to the host activity. The entries arrive as a serialized ArrayList in the fragment
 * arguments and are kept whole in a field, so every search rebuilds its result from that full
 * list. Each change to the search box builds a new adapter over the matching entries and swaps it
 * into the RecyclerView. Tapping a row calls the activity through the nested callback interface
 * and then dismisses the dialog. The activity must implement that interface before a row is
 * tapped.
 */
package com.ixtemex.acms.DialogFragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtemex.acms.Model.CollectedForModel;
import com.ixtemex.acms.R;

import java.util.ArrayList;

public class CollectedForDialogFrgment extends DialogFragment {

    ImageView IV_close;
    RecyclerView RV_list_collected_for;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Full, unfiltered list read from the arguments; searches always filter from this list, never
     * from what is on screen.
     */
    ArrayList<CollectedForModel> collected_for;
    CollectedForDialogAdapter collectedForDialogAdapter;
    EditText edt_search;
    /**
     * Scratch value shared by every bind of the inner adapter; it is overwritten on each bind and
     * only read within that bind.
     */
    String field_name;

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A normal style with a full-screen, title-less theme makes the dialog cover the whole
        // screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here rather than in onCreate because the dialog and its window exist by this point
        // in the lifecycle.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collected_for_dialog, container, false);

        RV_list_collected_for = (RecyclerView) view.findViewById(R.id.RV_select_collected_for);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        RV_list_collected_for.setLayoutManager(layoutManager);

        IV_close = (ImageView) view.findViewById(R.id.iv_close);
        edt_search = (EditText) view.findViewById(R.id.edt_search);

        Bundle bg = getArguments();

        // The title feature is requested here, before the dialog receives its content, because
        // window features must be requested before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the dialog, so it closes only through the close icon or
        // by picking a row.
        getDialog().setCanceledOnTouchOutside(false);

        if (bg != null) {
            // Reads the list stored under the "collected_for_lists" key; the list stays empty on
            // screen if the arguments or this entry are absent.
            collected_for = (ArrayList<CollectedForModel>) getArguments().getSerializable("collected_for_lists");
            if (collected_for != null) {
                collectedForDialogAdapter = new CollectedForDialogAdapter(getActivity(), collected_for);
                RV_list_collected_for.setAdapter(collectedForDialogAdapter);
            }
        }

        IV_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box restores the full list by attaching a fresh adapter over it.
                if (s.toString().equals("")) {
                    collectedForDialogAdapter = new CollectedForDialogAdapter(getActivity(), collected_for);
                    RV_list_collected_for.setAdapter(collectedForDialogAdapter);
                } else {
                    // Both branches upper-case the whole typed text, so matching is a
                    // case-insensitive prefix test: typing "ca" becomes "CA" and matches "Cash"
                    // but not "Local".
                    String input = "";
                    if (s.length() == 1) {
                        input = s.toString().substring(0).toUpperCase();
                    } else {
                        input = s.toString().toUpperCase();
                    }
                    ArrayList<CollectedForModel> filteredList = new ArrayList<>();
                    // Each match is copied into a new model holding only the name and id, so the
                    // filtered list never shares objects with the full list.
                    for (CollectedForModel results : collected_for) {
                        if (results.getName().toUpperCase().startsWith(input)) {
                            CollectedForModel filteredItem = new CollectedForModel();
                            filteredItem.setName(results.getName());
                            filteredItem.setId(results.getId());
                            filteredList.add(filteredItem);

                        }
                    }
                    // A new adapter is attached on every keystroke instead of updating the
                    // existing one.
                    collectedForDialogAdapter = new CollectedForDialogAdapter(getActivity(), filteredList);
                    RV_list_collected_for.setAdapter(collectedForDialogAdapter);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    /**
     * Binds one list of models to rows; the list it receives is either the full list or a filtered
     * copy, and clicks use that same list.
     */
    public class CollectedForDialogAdapter extends RecyclerView.Adapter<CollectedForDialogAdapter.ViewHolder> {
        ArrayList<CollectedForModel> collected_for;
        Context context;

        public CollectedForDialogAdapter(Context context, ArrayList<CollectedForModel> collected_for) {
            this.context = context;
            this.collected_for = collected_for;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collected_for_dialog, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            String name = collected_for.get(position).getName();
            // Names longer than 26 characters lose their last 10 characters and gain "...": a
            // 30-character name shows its first 20 characters, a 27-character name its first 17;
            // names of 26 or fewer are shown whole.
            if (name.length() > 26) {
                field_name = name.substring(0, name.length() - 10) + "...";
            } else {
                field_name = name;
            }

            holder.tv_name.setText(field_name);

            holder.LL_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity must implement SelectedCollectedFor; otherwise this cast
                    // throws a ClassCastException at click time.
                    SelectedCollectedFor listner = (SelectedCollectedFor) getActivity();
                    // A new model carries the id and name of the row at the position captured when
                    // the row was bound.
                    CollectedForModel collectedForModel = new CollectedForModel();
                    collectedForModel.setId(collected_for.get(position).getId());
                    collectedForModel.setName(collected_for.get(position).getName());
                    listner.CollectedForSelected(collectedForModel);
                    // Dismissal comes after the callback, so the activity receives the choice
                    // before the dialog closes.
                    getDialog().dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return collected_for.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_name;
            LinearLayout LL_row;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_country_name);
                LL_row = (LinearLayout) itemView.findViewById(R.id.LL_row);
            }
        }
    }

    /**
     * Callback through which the host activity receives the chosen entry.
     */
    public interface SelectedCollectedFor {
        void CollectedForSelected(CollectedForModel collectedForModel);
    }
}
