// Stand-in for Google Play services maps (com.google.android.gms.maps.MapFragment): the app
// only names the type, so it is a bare framework fragment.
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {
}
