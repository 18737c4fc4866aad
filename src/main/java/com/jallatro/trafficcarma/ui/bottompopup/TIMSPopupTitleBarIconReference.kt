package com.jallatro.trafficcarma.ui.bottompopup
