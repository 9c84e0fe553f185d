/*
 * Feeds a RecyclerView with help entries, one row per HelpContent in the given list, showing its
 * question and answer. onCreateViewHolder inflates item_help_content, and MyViewHolder looks up
 * the two TextViews once. onBindViewHolder then only copies the question and answer of the item at
 * the bound position into those views.
 */
package com.samsung.android.globalroaming.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;

import java.util.List;

public class HelpContentAdapter extends RecyclerView.Adapter<HelpContentAdapter.MyViewHolder> {
    private Context context;
    private List<HelpContent> mDatas;

    /**
     * Keeps the caller's list itself rather than a copy, so the item count follows that list. If
     * either argument is null, neither field is set.
     */
    public HelpContentAdapter(Context context, List<HelpContent> data) {
        if (context == null || data == null)
            return;
        this.context = context;
        this.mDatas = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        //加载布局文件，返回一个自己创建的ViewHolder

        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_help_content, parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.question.setText(mDatas.get(position).getQuestion());
        holder.answer.setText(mDatas.get(position).getAnswer());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView question;
        TextView answer;

        public MyViewHolder(View view) {
            super(view);
            question = (TextView) view.findViewById(R.id.id_help_question);
            answer = (TextView) view.findViewById(R.id.id_help_answer);
        }
    }

}
