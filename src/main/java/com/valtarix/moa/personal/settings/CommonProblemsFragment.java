package com.valtarix.moa.personal.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBBaseFragment;
import com.valtarix.moa.R;
import com.valtarix.moa.personal.data.KeyValue;
import com.valtarix.moa.personal.request.RequestManager;
import com.valtarix.moa.widget.WrapRecyclerView;

import java.util.ArrayList;

public class CommonProblemsFragment extends OBBaseFragment {
    private WrapRecyclerView recyclerView;
    ProblemAdapter problemAdapter;
    /**
     * Null until the first successful load, and getItemCount treats that as an empty list. It is
     * package-visible so the callback can assign it and the click listener can read it.
     */
    ArrayList<KeyValue> problems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so the request is already in flight when onCreateView
        // builds the adapter.
        loadProblems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, R.layout.common_problems_fragment, savedInstanceState);
        recyclerView = (WrapRecyclerView) contentView.findViewById(R.id.recyclerview_common_problems);
        problemAdapter = new ProblemAdapter();
        recyclerView.setAdapter(problemAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return contentView;
    }

    private void loadProblems() {
        RequestManager.getInstance().getQuestionList(new CommonProblemsCallback(this));
    }

    class ProblemAdapter extends RecyclerView.Adapter {
        // outer fragment, reached from ProblemClickListener
        final CommonProblemsFragment fragment = CommonProblemsFragment.this;

        private ProblemAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProblemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_problems_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProblemViewHolder viewHolder = (ProblemViewHolder) holder;
            viewHolder.nameText.setText(problems.get(position).key);
            // A new listener is attached every time a row is bound, capturing the current
            // position, so a recycled row always points to the entry it now shows.
            viewHolder.itemView.setOnClickListener(new ProblemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            // Zero while problems is null, so the list can be attached to the view before any data
            // arrives.
            return problems == null ? 0 : problems.size();
        }

        class ProblemViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;

            public ProblemViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.common_problems_name_tv);
            }
        }
    }
}
