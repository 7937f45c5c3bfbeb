/*
 * Feeds a grid of recommended games: setRecommendGameItems stores the full list,
 * updateShowingGameList collapses it to one game per index, and getView binds each shown game's
 * icon and name through ViewHolder. A click on a cell reports that game to the
 * RecommendGameClickListener, then drops it from both lists, rebuilds the shown list and redraws.
 * Because of this, another game with the same index that is still in the full list can take the
 * clicked game's place. The click listener must be set before any cell is clicked.
 */
package com.mi.globallauncher.advertise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.globallauncher.R;
import com.mi.globallauncher.advertise.data.RecommendGameItem;
import com.mi.globallauncher.util.DimenUtils;
import com.mi.globallauncher.util.RoundTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendGamesGridAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so removals made on click also change that list.
     */
    private List<RecommendGameItem> mAllGameList = new ArrayList<RecommendGameItem>();
    /**
     * One game per index, filled in list order, so the first game with a given index wins.
     */
    private HashMap<Integer, RecommendGameItem> mGameIndexMap = new HashMap<Integer, RecommendGameItem>();
    private List<RecommendGameItem> mShowingGameList = new ArrayList<RecommendGameItem>();
    private RecommendGameClickListener mGameClickListener;

    public interface RecommendGameClickListener {
        public void onRecommendGameClick(String gameLink, String gameName, int gameLinkType);
    }

    public RecommendGamesGridAdapter(Context context) {
        mContext = context;
    }

    /**
     * games must not be null, since updateShowingGameList iterates it at once.
     */
    public void setRecommendGameItems(List<RecommendGameItem> games) {
        mAllGameList = games;
        updateShowingGameList();
        notifyDataSetChanged();
    }

    /**
     * For items A(index 1), B(index 1) and C(index 2), the map keeps A and C, so two cells show.
     * Their order follows HashMap iteration, not the input order.
     */
    private void updateShowingGameList() {
        mGameIndexMap.clear();
        for (RecommendGameItem game : mAllGameList) {
            if (! mGameIndexMap.containsKey(game.getIndex())) {
                mGameIndexMap.put(game.getIndex(), game);
            }
        }

        //make all games in index map displayed.
        mShowingGameList.clear();
        for (RecommendGameItem game : mGameIndexMap.values()) {
            mShowingGameList.add(game);
        }
    }

    public void setGameClickListener(RecommendGameClickListener listener) {
        mGameClickListener = listener;
    }

    @Override
    public int getCount() {
        return mShowingGameList == null ? 0 : mShowingGameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShowingGameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.all_apps_search_recommend_item, null);
            ViewHolder searchItemViewHolder = new ViewHolder(convertView);
            searchItemViewHolder.updateView(position);
            convertView.setTag(searchItemViewHolder);
        } else {
            ((ViewHolder) convertView.getTag()).updateView(position);
        }

        // position is captured when the cell is bound. Clicking A in the example above leaves B
        // and C in the full list, so B is then shown in A's place.
        convertView.setOnClickListener(v -> {
            RecommendGameItem clickedGame = getRecommendGameWithPosition(position);

            if (null != clickedGame) {
                mGameClickListener.onRecommendGameClick(clickedGame.getGameLink(),
                            clickedGame.getName(), clickedGame.getGameLinkType());
            }

            mAllGameList.remove(clickedGame);
            mShowingGameList.remove(clickedGame);
            updateShowingGameList();
            notifyDataSetChanged();
        });

        return convertView;
    }

    /**
     * Returns null only for an empty list. A position past the end of a non-empty list throws
     * IndexOutOfBoundsException.
     */
    private RecommendGameItem getRecommendGameWithPosition(int position) {
        if ((null == mShowingGameList) || (mShowingGameList.size() == 0)) {
            return null;
        }
        return mShowingGameList.get(position);
    }

    private class ViewHolder {
        ImageView imageView;
        TextView textView;

        public ViewHolder(View itemView) {
            imageView = itemView.findViewById(R.id.item_icon);
            textView = itemView.findViewById(R.id.item_name);
        }

        /**
         * Expects a position that maps to a game, because the result is used without a null check.
         * The icon is loaded at 48dp square, center-cropped and rounded, with a placeholder shown
         * until it arrives.
         */
        public void updateView(int position) {
            RecommendGameItem searchItemData = getRecommendGameWithPosition(position);
            Picasso.get().load(searchItemData.getIcon())
                    .resize(DimenUtils.dp2px(48f, textView.getContext()),
                            DimenUtils.dp2px(48f, textView.getContext()))
                    .centerCrop()
                    .placeholder(R.drawable.place_holder)
                    .transform(new RoundTransform())
                    .into(imageView);
            textView.setText(searchItemData.getName());
        }
    }

}
