package com.bramevel.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * Holds the place of the photo header in the parallax container; the pager, tabs and progress
 * bar it shows are views of the activity's layout, which MapsActivity fills.
 */
public class PlacesImagesFragment extends Fragment {
}
