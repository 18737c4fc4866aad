package com.jallatro.comtechmap.model
