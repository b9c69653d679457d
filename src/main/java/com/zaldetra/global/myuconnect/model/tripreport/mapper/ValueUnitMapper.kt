/*
 * Turns a ValueUnit into its presentation form; value text that does not parse as a number, even
 * after trimming, becomes null.
 */
package com.zaldetra.global.myuconnect.model.tripreport.mapper

import com.zaldetra.global.myuconnect.data.local.ValueUnit
import core.common.base.ui.presentation.ValueUnitPresentation

fun ValueUnit.toPresentation() = ValueUnitPresentation(value?.trim()?.toDoubleOrNull(), unit)
