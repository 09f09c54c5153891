/*
 * Lists visits from the host activity's request kind 2 in a pull-to-refresh RecyclerView, and
 * switches to an empty-state image and text when the returned list has no entries. The host, cast
 * to OnActionListener in onAttach, both supplies the data through a VisitasListener and receives
 * row taps through onVisitaClicked. onCreateView loads once, pull-to-refresh loads again, and a
 * resume after a pause reloads through the actualizar flag, which obtenerVisitas clears each time
 * it starts.
 */
package com.fg.fglaboralapp;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.views.VisitasAdapter;
import com.fg.fglaboralapp.views.VisitasListener;

import java.util.List;

/**
 * onAttach must run before onCreateView, because the first load calls the host listener that
 * onAttach stores.
 */
public class VisitasSinCieFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private OnActionListener onActionListener;
    private RecyclerView recycler;
    private RecyclerView.LayoutManager lManager;
    private SwipeRefreshLayout swipeLayout;
    private RelativeLayout relVisitas;
    private ImageView imgNoData;
    private TextView tvNoData;
    private Button btnCargarCie;
    private boolean errorVisitas;

    /**
     * Set in onPause and cleared by obtenerVisitas, so only a real pause leads to a reload on
     * resume.
     */
    private boolean actualizar;
    int firstEntry;
    private List<Visita> visitasList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sincie, container, false);
        setHasOptionsMenu(true);

        errorVisitas=false;

        swipeLayout = rootView.findViewById(R.id.swipe_refresh_layoutSin);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorAccent));

        firstEntry=0;
        relVisitas=rootView.findViewById(R.id.rel_visitasSin);
        imgNoData = rootView.findViewById(R.id.img_nodataSin);
        tvNoData = rootView.findViewById(R.id.tv_nodataSin);
        recycler = rootView.findViewById(R.id.listVisitasSin);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recycler.setLayoutManager(lManager);

        // Every view field is assigned before this load, because the callback writes to those
        // fields.
        obtenerVisitas();
        firstEntry=1;
        return rootView;
    }

    /**
     * Only the List overload of the listener reacts; the boolean and Location callbacks do
     * nothing. The request kind passed to the host is 2.
     */
    public void obtenerVisitas(){
        actualizar=false;
        onActionListener.onVisitasRequest(2, new VisitasListener() {
            @Override
            public void OnFinished(boolean exito) {

            }

            @Override
            public void OnFinished(List<Visita> visitas) {
                // The list is stored before the activity check, so a result that is dropped still
                // replaces visitasList.
                visitasList=visitas;
                // View changes are posted to the UI thread. A result that arrives after the
                // fragment left its host is dropped.
                if(getActivity()==null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable(){
                                                @Override
                                                public void run(){
                                                    // Empty is judged only by size: a list holding a
                                                    // single entry with code 0 still shows the recycler
                                                    // here.
                                                    if(visitasList.size()==0){
                                                        relVisitas.setBackgroundColor(Color.parseColor("#ffffff"));
                                                        imgNoData.setVisibility(View.VISIBLE);
                                                        tvNoData.setVisibility(View.VISIBLE);
                                                        recycler.setVisibility(View.INVISIBLE);
                                                    }else{
                                                        relVisitas.setBackgroundColor(Color.parseColor("#e7e2e2"));
                                                        recycler.setVisibility(View.VISIBLE);
                                                        imgNoData.setVisibility(View.INVISIBLE);
                                                        tvNoData.setVisibility(View.INVISIBLE);

                                                        // A new adapter is built for each result, and every
                                                        // tapped item is passed to the host as it is,
                                                        // without a header or null check.
                                                        recycler.setAdapter(new VisitasAdapter(visitasList, new VisitasAdapter.OnItemClickListener() {
                                                            @Override
                                                            public void onItemClick(Visita visita) {
                                                                onActionListener.onVisitaClicked(visita);
                                                            }
                                                        }));
                                                    }
                                                }
                                            }
                );
            }

            @Override
            public void OnFinished(Location location) {

            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnActionListener.
        onActionListener = (OnActionListener) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onRefresh() {
        firstEntry=0;
        obtenerVisitas();
        // The spinner stops as soon as the request is handed off, before any result arrives.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onPause() {
        actualizar=true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // On the first resume after creation the flag is already false, so the list is not loaded
        // twice.
        if(actualizar){
            obtenerVisitas();
        }
        super.onResume();
    }



}
