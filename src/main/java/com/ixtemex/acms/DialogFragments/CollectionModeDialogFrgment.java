/*
 * Presents the collection modes passed in the fragment arguments as a full-screen list that can be
 * narrowed by a case-insensitive name prefix and picked from. The full list stays in a field, and
 * every keystroke filters it into a new list of copied models bound by a freshly created adapter.
 * A tap on a row copies that row's id and name into a new model and passes it to the host activity
 * through the nested interface. After that call the dialog closes. The host activity must
 * implement the interface.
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

import com.ixtemex.acms.Model.CollectedModeModel;
import com.ixtemex.acms.R;

import java.util.ArrayList;

public class CollectionModeDialogFrgment extends DialogFragment {


    ImageView IV_close;
    RecyclerView RV_list_collection_mode;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Unfiltered modes taken from the arguments; it is the source for both the initial list and
     * every search.
     */
    ArrayList<CollectedModeModel> collection_mode;
    CollectionModeDialogAdapter collectionModeDialogAdapter;
    EditText edt_search;
    /**
     * Display text written during each bind and read within that same bind; rows share this one
     * fragment field.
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
        // Full-screen, title-less theme so the dialog fills the screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window animation is assigned once the dialog window exists, which is the case by
        // this callback.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collection_mode_dialog, container, false);

        RV_list_collection_mode = (RecyclerView) view.findViewById(R.id.RV_select_collection_mode);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        RV_list_collection_mode.setLayoutManager(layoutManager);

        IV_close = (ImageView) view.findViewById(R.id.iv_close);
        edt_search = (EditText) view.findViewById(R.id.edt_search);

        Bundle bg = getArguments();

        // Requested before the dialog's content is set, which is when window features may still be
        // requested.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches are ignored; the close icon and row selection are the ways out.
        getDialog().setCanceledOnTouchOutside(false);

        if (bg != null) {
            // Looks up the "collection_mode_lists" entry; without arguments or without that entry
            // no adapter is attached.
            collection_mode = (ArrayList<CollectedModeModel>) getArguments().getSerializable("collection_mode_lists");
            if (collection_mode != null) {
                collectionModeDialogAdapter = new CollectionModeDialogAdapter(getActivity(), collection_mode);
                RV_list_collection_mode.setAdapter(collectionModeDialogAdapter);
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
                // An empty search text brings back the full list under a new adapter.
                if (s.toString().equals("")) {
                    collectionModeDialogAdapter = new CollectionModeDialogAdapter(getActivity(), collection_mode);
                    RV_list_collection_mode.setAdapter(collectionModeDialogAdapter);
                } else {
                    // The typed text is upper-cased whole in either branch and compared with
                    // upper-cased names as a prefix, so "ch" matches "Cheque" and "CHEQUE" alike.
                    String input = "";
                    if (s.length() == 1) {
                        input = s.toString().substring(0).toUpperCase();
                    } else {
                        input = s.toString().toUpperCase();
                    }
                    ArrayList<CollectedModeModel> filteredList = new ArrayList<>();
                    // Matches are rebuilt as new models with just name and id, leaving the source
                    // list untouched.
                    for (CollectedModeModel results : collection_mode) {
                        if (results.getName().toUpperCase().startsWith(input)) {
                            CollectedModeModel filteredItem = new CollectedModeModel();
                            filteredItem.setName(results.getName());
                            filteredItem.setId(results.getId());
                            filteredList.add(filteredItem);

                        }
                    }
                    // A fresh adapter replaces the old one for each change to the text.
                    collectionModeDialogAdapter = new CollectionModeDialogAdapter(getActivity(), filteredList);
                    RV_list_collection_mode.setAdapter(collectionModeDialogAdapter);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }


    /**
     * Binds whichever list it is given, full or filtered, and reads ids and names back from that
     * same list on click.
     */
    public class CollectionModeDialogAdapter extends RecyclerView.Adapter<CollectionModeDialogAdapter.ViewHolder> {
        ArrayList<CollectedModeModel> collection_mode;
        Context context;

        public CollectionModeDialogAdapter(Context context, ArrayList<CollectedModeModel> collection_mode) {
            this.context = context;
            this.collection_mode = collection_mode;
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
            String name = collection_mode.get(position).getName();
            // A name over 26 characters is shortened by its final 10 characters plus "...", so 40
            // characters display as 30 plus the ellipsis; 26 characters or fewer display
            // unchanged.
            if (name.length() > 26) {
                field_name = name.substring(0, name.length() - 10) + "...";
            } else {
                field_name = name;
            }

            holder.tv_name.setText(field_name);

            holder.LL_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the host activity to implement SelectedCollectionMode and
                    // throws a ClassCastException otherwise.
                    SelectedCollectionMode listner = (SelectedCollectionMode) getActivity();
                    // The reported model is a new copy built from the item at the position
                    // captured at bind time.
                    CollectedModeModel collectedModeModel = new CollectedModeModel();
                    collectedModeModel.setId(collection_mode.get(position).getId());
                    collectedModeModel.setName(collection_mode.get(position).getName());
                    listner.CollectionModeSelected(collectedModeModel);
                    // The activity is told about the choice first, then the dialog closes.
                    getDialog().dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return collection_mode.size();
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
     * Implemented by the host activity to receive the chosen collection mode.
     */
    public interface SelectedCollectionMode {
        void CollectionModeSelected(CollectedModeModel collectedModeModel);
    }

}
