package com.dravivel.vorsatz.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Keep this one top-level delegate; renaming "vorsatz" leaves existing settings behind.
 */
val Context.einstellungenSpeicher: DataStore<Preferences> by preferencesDataStore(name = "vorsatz")
