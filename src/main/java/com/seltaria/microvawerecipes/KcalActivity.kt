package com.seltaria.microvawerecipes

import androidx.appcompat.app.AppCompatActivity

class KcalActivity : AppCompatActivity()
