package com.jallatro.comtechmap.drawmap

import com.evridor.common.data.Coordinates
import com.evridor.map3d.model.Pin
import com.evridor.map3d.model.PinParameters

/**
 * Forwards every Pin call to comtechPin while carrying a caller-chosen id, where -1 means none was
 * given.
 */
class PinExtended(val comtechPin: Pin, var pinId: Int = -1 /*Comtech Pin doesn't have an id*/, val pinParameters: PinParameters? = null) : Pin by comtechPin
