package com.github.welbebex.android.core
