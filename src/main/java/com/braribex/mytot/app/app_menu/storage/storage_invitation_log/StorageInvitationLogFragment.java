/*
 * Lists the user's storage gained from invitations, or shows an info panel when there is none. On
 * view creation it takes the StorageModel from the hosting StorageActivity and keeps only the
 * invitation-type free-space entries of the user's storage space. It wraps each of those entries
 * in a StorageInvitationLogItem for the adapter. If the activity has no storage model yet, no list
 * is built and both views keep the visibility the layout gives them.
 */
package com.braribex.mytot.app.app_menu.storage.storage_invitation_log;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braribex.mytot.R;
import com.braribex.mytot.app.app_menu.storage.StorageActivity;
import com.braribex.mytot.app.app_menu.storage.storage_invitation_log.adapter.StorageInvitationLogAdapter;
import com.braribex.mytot.app.app_menu.storage.storage_invitation_log.adapter.StorageInvitationLogItem;
import com.braribex.mytot.model.storage.StorageModel;
import com.braribex.mytot.model.storage.storage_space.StorageSpaceModel;
import com.braribex.mytot.model.storage.storage_space.free_space.FreeStorageSpaceModel;
import com.braribex.mytot.model.storage.storage_space.free_space.InvitationStorageSpaceModel;
import com.braribex.mytot.model.utils.FreeStorageSpaceType;

import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

public class StorageInvitationLogFragment extends Fragment {

    private StorageActivity storageActivity;
    private StorageInvitationLogAdapter adapter;

    private View view;
    private RecyclerView recyclerView;
    private LinearLayout noInvitationsInfoLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_storage_invitation_log, container, false);

        // The cast requires the fragment to be hosted by StorageActivity; any other activity
        // throws ClassCastException here.
        storageActivity = (StorageActivity) getActivity();

        storageActivity.getToolbar().setTitle(R.string.storage_invitation_log_toolbar_title);

        noInvitationsInfoLayout = view.findViewById(R.id.info_layout);

        StorageModel storageModel = storageActivity.getStorageModel();
        if(storageModel != null) {
            initRecyclerView(storageModel);
        }

        return view;
    }

    private void initRecyclerView(StorageModel storageModel) {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        // Spacing applies only to rows of the invitation log layout, and withEdge makes the
        // library add the same offsets at the list's outer edges.
        recyclerView.addItemDecoration(
                new FlexibleItemDecoration(getActivity())
                        .addItemViewType(R.layout.item_storage_invitation_log, 20, 0, 20, 10)
                        .withEdge(true));
        // With no item animator, rows change without the default animations; fixed size tells
        // RecyclerView that adapter changes do not resize the view itself.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        List<AbstractFlexibleItem> storageInvitationLogItemList = getStorageInvitationLogItemList(storageModel);

        // The adapter is only created when there is at least one row, so the adapter field stays
        // null whenever the empty panel is shown.
        if(!storageInvitationLogItemList.isEmpty()) {
            adapter = new StorageInvitationLogAdapter(storageInvitationLogItemList, this, getActivity());
            recyclerView.setAdapter(adapter);

            showRecyclerView();
        } else {
            showNoInvitationsInfoLayout();
        }
    }

    private List<AbstractFlexibleItem> getStorageInvitationLogItemList(StorageModel storageModel) {
        List<AbstractFlexibleItem> itemList = new ArrayList<>();

        StorageSpaceModel storageSpaceModel = storageModel.getUserStorageSpaceModel();
        addStorageLogItems(itemList, storageSpaceModel);

        return itemList;
    }

    private void addStorageLogItems(List<AbstractFlexibleItem> itemList, StorageSpaceModel storageSpaceModel) {
        for(FreeStorageSpaceModel freeStorageSpaceModel : storageSpaceModel.getFreeStorageSpaceModels()) {
            // The cast relies on every INVITATION-type entry being an InvitationStorageSpaceModel.
            // Rows keep the order the model returns, so entries [INVITATION a, other b, INVITATION
            // c] give rows a, c.
            if(freeStorageSpaceModel.getFreeSpaceType() == FreeStorageSpaceType.INVITATION) {
                itemList.add(new StorageInvitationLogItem((InvitationStorageSpaceModel) freeStorageSpaceModel));
            }
        }
    }

    private void showRecyclerView() {
        // The two show methods always set opposite visibilities, so exactly one of the list and
        // the info panel is visible afterwards.
        recyclerView.setVisibility(View.VISIBLE);
        noInvitationsInfoLayout.setVisibility(View.GONE);
    }

    private void showNoInvitationsInfoLayout() {
        recyclerView.setVisibility(View.GONE);
        noInvitationsInfoLayout.setVisibility(View.VISIBLE);
    }
}
