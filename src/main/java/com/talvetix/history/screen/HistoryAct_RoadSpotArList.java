/*
 * Lists spots with a thumbnail, an intro text and a live distance, and opens the AR screen for the
 * spot the user picks. onCreate chooses the data source from the isAR extra: AR data when it is
 * true, finding-way data otherwise. Until a sort button is pressed, sort_spots is the same list as
 * spots, in the order loaded. Each sort button copies spots into a new sort_spots, refreshes the
 * stored distances from GPS, sorts the copy and redraws the list. The GPS listener is removed in
 * onPause and registered again in onResume.
 */
package com.talvetix.history.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.utils.gps.GpsUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HistoryAct_RoadSpotArList extends Activity_Base {
    /**
     * Defaults to -1 when the intent carries no layer_index.
     */
    private int layer_index = -1;
    private ArrayList<Item_Spot> spots = new ArrayList<Item_Spot>();

    private RecyclerView mRecyclerView;
    private ARListAdapter listAdapter;

    private Button btn_sort_dis;
    private Button btn_sort_abc;
    /**
     * What the adapter shows. It starts as the very same list object as spots and becomes a
     * separate copy on the first sort.
     */
    private ArrayList<Item_Spot> sort_spots;

    @Override
    protected int setContentView() {
        return R.layout.history_act_ar_list;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GpsUtils.loadGps(this);
        layer_index = getIntent().getIntExtra( "layer_index", -1 );
        boolean isAr = getIntent().getBooleanExtra("isAR",false);
        if(isAr == false)
            spots =  getFindingWayData( );
        else
            spots =  getFindingWayArData( );

        sort_spots = spots;
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the listener again after onPause removed it.
        GpsUtils.loadGps(this);

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The GPS listener is removed on every pause and registered again on resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        GpsUtils.removeGpsListener();
    }


    private void init() {
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        btn_sort_dis = (Button) findViewById( R.id.btn_sort_distance );
        btn_sort_dis.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sorts, redraws, then flips the selected state so only one sort button
                        // appears selected.
                        sortDistance();
                        listAdapter.notifyDataSetChanged();
                        btn_sort_dis.setSelected( true );
                        btn_sort_abc.setSelected( false );
                    }
                });
        btn_sort_abc = (Button) findViewById( R.id.btn_sort_abc );
        btn_sort_abc.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sortAbc();
                        listAdapter.notifyDataSetChanged();
                        btn_sort_dis.setSelected( false );
                        btn_sort_abc.setSelected( true );
                    }
                });

        mRecyclerView = (RecyclerView) findViewById(R.id.ar_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new ARListAdapter();
        mRecyclerView.setAdapter(listAdapter);
    }


    /**
     * Builds a fresh list each time, so sorting never reorders spots and always starts from the
     * loaded order. Only the list is new: the spot objects are shared with spots, so SetDistance
     * writes into them as well.
     */
    void initData(){
        sort_spots = new ArrayList<Item_Spot>();
        sort_spots.addAll(spots);
        SetDistance();
    }

    void SetDistance(){
        for( Item_Spot spot:sort_spots ){
            // Stores the distance from the current GPS fix. sortDistance compares this value.
            spot.setDistance( GpsUtils.getDistance( spot.getLatitude(),
                    spot.getLongitude()));
        }

    }

    void sortDistance() {
        initData();
        Collections.sort(sort_spots, new Comparator<Item_Spot>() {
            @Override
            public int compare(Item_Spot obj1, Item_Spot obj2) {

                // Ascending order: a spot at 45 comes before one at 120. Equal distances return 0,
                // and Collections.sort is stable, so tied spots keep their loaded order.
                if (obj1.getDistance() < obj2.getDistance())
                    return -1;
                else if (obj1.getDistance() > obj2.getDistance())
                    return 1;
                else
                    return 0;
            }

        });
    }

    void sortAbc(){
        initData();
        Collections.sort(sort_spots, new Comparator<Item_Spot>() {
            @Override
            public int compare(Item_Spot obj1, Item_Spot obj2) {

                // Compares the titles for the current language using a Collator for the default
                // locale. Ties keep their order because the sort is stable.
                return Collator.getInstance().compare( obj1.getTitle()[mApp.getLanguage()], obj2.getTitle()[mApp.getLanguage()] );
            }
        });

    }

    class ARListAdapter extends RecyclerView.Adapter<ARListAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from( viewGroup.getContext() )
                    .inflate( R.layout.layout_listview_menudrawer_history, viewGroup, false );
            return new ViewHolder( view );
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // The language index selects the title and intro slots below.
            int lang = ((Application_TalveTix) getApplication() ).getLanguage();
            final Item_Spot spot = sort_spots.get( i );

            viewHolder.getTv_title().setText(spot.getTitle()[lang] );
            viewHolder.getTv_introduce().setText( spot.getIntroduceText()[lang] );
            ImageLoader.getInstance().displayImage(spot.getThumbnail(), viewHolder.getIv_thumbnail());

            Log.e("YJ","- > " + spot.getDistance());

            // The shown distance is computed again from GPS at bind time. It is not the stored
            // value used for sorting, so after moving, the text can disagree with the sort order.
            viewHolder.getTv_distance().setText( GpsUtils.getDistanceMeter(spot.getLatitude(),
                    spot.getLongitude() ));

            viewHolder.getBtn_ar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HistoryAct_RoadSpotArList.this, HistoryAct_AR.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing HistoryAct_AR instance and
                    // drops the activities above it.
                    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    intent.putExtra("language_code", mApp.getLanguage());
                    intent.putExtra("content_type", 1);
                    intent.putExtra( "layer_index", spot.getLayerIndex() );
                    // The whole spot is sent as an extra, so Item_Spot must be Serializable or
                    // Parcelable for this putExtra overload to compile.
                    intent.putExtra( "item_spot", spot );
                    startActivity( intent );
                }
            });
        }

        @Override
        public int getItemCount() {
            return sort_spots.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_thumbnail;
            private TextView tv_title;
            private TextView tv_introduce;
            private TextView tv_distance;
            private ImageButton btn_ar;

            public ViewHolder( @NonNull View itemView ) {
                super(itemView);

                iv_thumbnail = itemView.findViewById(R.id.iv_listview_thumbnail);
                tv_title = itemView.findViewById(R.id.tv_listview_title);
                tv_introduce = itemView.findViewById(R.id.tv_listview_introduce);
                tv_distance = itemView.findViewById(R.id.tv_listview_distance);
                btn_ar = (ImageButton) itemView.findViewById(R.id.btn_listview_ar);
                btn_ar = itemView.findViewById(R.id.btn_listview_ar);
            }

            public ImageView getIv_thumbnail() {
                return iv_thumbnail;
            }

            public TextView getTv_title() {
                return tv_title;
            }

            public TextView getTv_introduce() {
                return tv_introduce;
            }

            public TextView getTv_distance() {
                return tv_distance;
            }

            public ImageButton getBtn_ar() {
                return btn_ar;
            }

        }

    }




}
