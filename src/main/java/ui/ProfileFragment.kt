package ui

import androidx.fragment.app.Fragment

class ProfileFragment : Fragment()
