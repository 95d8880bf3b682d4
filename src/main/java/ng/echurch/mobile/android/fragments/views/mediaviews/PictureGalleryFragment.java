/*
 * Shows the pictures of one album in a swipeable pager. The constructor stores the profile and
 * album and puts the album id in the arguments. onCreate keeps the instance across configuration
 * changes, onCreateView binds the pager and sets the action bar title, and onViewCreated builds
 * the adapter over a fresh picture list and requests the album's pictures. The reply callback
 * parses the JSON, appends one picture per entry and refreshes the adapter, or shows an error and
 * pops the back stack.
 */
package ng.echurch.mobile.android.fragments.views.mediaviews;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.custom.adapters.fragmentadapters.PictureAlbumFragmentAdapter;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android_eng.engine.dt.Album;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMedia;
import ng.echurch.mobile.android_eng.engine.helpers.ion.PictureGalleryHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureGalleryFragment extends Fragment {
    BaseChurchProfile bcp;
    Album album;
    /**
     * Progress dialog shown while the album request runs; the request's callback dismisses it.
     */
    ProgressDialog loading;
    /**
     * List the pager adapter shows; the request callback appends the parsed pictures to it.
     */
    ArrayList<ChurchMedia> pictures;

    /**
     * Used when the framework re-creates the fragment. bcp then comes from the saved profile and
     * the album id from the arguments, while album stays null.
     */
    public PictureGalleryFragment(){}
    public PictureGalleryFragment(BaseChurchProfile bcp, Album album){
        this.bcp = bcp;
        this.album = album;
        // The album's id is what the gallery asks for, kept for a fragment that the framework
        // re-creates through the no-argument constructor.
        Bundle args = new Bundle();
        args.putString("ALBUM_ID", album.getId());
        setArguments(args);
    }

    @Bind(R.id.media_pager)
    ViewPager pager;
    PictureAlbumFragmentAdapter pafa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the profile and album set by the constructor
        // survive rotation. Re-created after the process was killed, it reads the saved profile.
        setRetainInstance(true);
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_picture_gallery, container, false);
        ButterKnife.bind(this,v);
        HelperFragment helper = new HelperFragment(getActivity());
        helper.restoreActionBar(getTitle());

        // A new list for each view, so every view created starts empty and is filled by the
        // request that onViewCreated starts.
        pictures = new ArrayList<>();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loading = new ProgressDialog(getActivity());
        loading.setMessage("Loading images..");
        loading.setCanceledOnTouchOutside(false);

        // The adapter gets the child fragment manager, so the fragments it manages belong to this
        // fragment.
        pafa = new PictureAlbumFragmentAdapter(getChildFragmentManager(),bcp,pictures);
        pager.setAdapter(pafa);


        PictureGalleryHelper pgh = new PictureGalleryHelper(bcp, new AppKeyManager(getActivity()));
        // The request fills the list and closes the dialog of the view it was made for, even when a
        // rotation has made new ones since.
        final ProgressDialog loading = this.loading;
        final ArrayList<ChurchMedia> pictures = this.pictures;
        final PictureAlbumFragmentAdapter pafa = this.pafa;
        FutureCallback<String> stringFutureCallback = new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Dismissed before any other check, so the dialog closes whether the screen was
                // left, the request failed or the reply is parsed.
                loading.dismiss();
                // A screen left before the reply came has nothing to show it in.
                if (getActivity() == null)
                    return;
                // An exception or a null body both count as a network error, which shows a message
                // and leaves the screen.
                if(e != null || result == null) {
                    if(e != null)
                        e.printStackTrace();
                    error("Network error!");
                    return;
                }
                Log.e("Response",result);
                JSONObject mainObject;
                try {
                    mainObject = new JSONObject(result);
                    // Only status 1 carries pictures. For example, a reply whose status is 1 and
                    // whose data array holds two objects appends two pictures; any other status is
                    // treated as an error.
                    if (mainObject.getInt("status") == 1) {
                        JSONArray pictureArray = mainObject.getJSONArray("data");
                        for (int i = 0; i < pictureArray.length(); i++) {
                            JSONObject pictureObject = pictureArray.getJSONObject(i);
                            // Each array entry is turned into a ChurchMedia of type PICTURE.
                            ChurchMedia mediaPicture = new ChurchMedia(pictureObject, ChurchMedia.MediaType.PICTURE);
                            pictures.add(mediaPicture);
                        }
                        pafa.notifyDataSetChanged();

                    } else {
                        error("Network error!");
                    }


                } catch (Exception e1) {
                    e1.printStackTrace();
                }


            }
        };
        // The dialog goes up just before the request is sent, and touching outside it does not
        // close it.
        loading.show();
        // The album id is read from the arguments, not from album, so the request still has an id
        // after the framework re-creates the fragment.
        pgh.getAlbumPictures(getActivity(),getArguments().getString("ALBUM_ID"),stringFutureCallback);

    }


    /**
     * Shows the message, then pops the top back stack entry, which closes this gallery when it was
     * opened with addToBackStack.
     */
    private void error(String message){
        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
        getFragmentManager().popBackStack();
}

    private String getTitle(){
        return "Gallery";
    }
}
