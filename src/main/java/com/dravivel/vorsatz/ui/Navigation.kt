/*
 * Builds the app shell: a Scaffold whose top bar and bottom navigation bar frame a NavHost that
 * maps each route to its screen. The current back stack entry's route drives what is visible: the
 * title, which bottom tab is selected, and whether the bars are hidden for proof screens. Bottom
 * tabs come from the Hauptweg entries. The four top-bar actions open the secondary Wege routes,
 * with their titles from titelFuer and their symbols from the Material enum. An optional start
 * ritual id opens its proof screen once composition is running.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VorsatzApp(startRitual: Long? = null) {
  // The controller is remembered across recompositions, so the back stack survives them, and every
  // navigate call below goes through it.
  val navController = rememberNavController()
  val backStack = navController.currentBackStackEntryAsState()
  // This is null before the graph has its first entry, so the title falls back to titelFuer(null)
  // and no tab is selected.
  val route = backStack.value?.destination?.route
  // Proof screens are shown without top and bottom bars.
  val fullscreen = route?.startsWith("beweis/") == true

  Scaffold(
      topBar = {
        if (!fullscreen) {
          // The title prefers the titel of the matching main destination, and titelFuer covers
          // every other route.
          TopAppBar(
              title = {
                val punkt = Hauptweg.entries.firstOrNull { it.weg == route }
                Text(
                    text = punkt?.titel ?: titelFuer(route),
                    style = MaterialTheme.typography.titleLarge,
                )
              },
              actions = {
                IconButton(onClick = { navController.navigate(Wege.ZIELE) }) {
                  Icon(
                      material = Material.FLAG,
                      contentDescription = Wortlaut.ZIELE,
                  )
                }
                IconButton(onClick = { navController.navigate(Wege.KALENDER) }) {
                  Icon(
                      material = Material.CALENDAR,
                      contentDescription = Wortlaut.KALENDER,
                  )
                }
                IconButton(onClick = { navController.navigate(Wege.ARBEIT) }) {
                  Icon(
                      material = Material.WORK,
                      contentDescription = Wortlaut.ARBEIT,
                  )
                }
                IconButton(onClick = { navController.navigate(Wege.EINSTELLUNGEN) }) {
                  Icon(
                      material = Material.SETTINGS,
                      contentDescription = Wortlaut.EINSTELLUNGEN,
                  )
                }
              },
              colors =
                  TopAppBarDefaults.topAppBarColors(
                      containerColor = MaterialTheme.colorScheme.background,
                  ),
          )
        }
      },
      bottomBar = {
        if (!fullscreen) {
          NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
            // There is one item per Hauptweg entry, in enum order, and an item is selected only
            // when the current route equals its weg exactly.
            Hauptweg.entries.forEach { ziel ->
              NavigationBarItem(
                  selected = route == ziel.weg,
                  onClick = {
                    navController.navigate(ziel.weg) {
                      // Tapping the tab that is already on top reuses that entry instead of
                      // stacking a second copy of the same screen.
                      launchSingleTop = true
                    }
                  },
                  icon = { HauptwegIcon(ziel) },
                  label = { Text(ziel.titel) },
              )
            }
          }
        }
      },
  ) { polster ->
    NavHost(
        navController = navController,
        startDestination = Hauptweg.HEUTE.weg,
        modifier = Modifier.padding(polster),
    ) {
      // Navigating to a route not registered here throws, so every route the bars or callbacks
      // navigate to needs an entry in this block.
      composable(Hauptweg.HEUTE.weg) { heuteContent(navController) }
      composable(Hauptweg.ESSEN.weg) { essenContent() }
      composable(Hauptweg.KOERPER.weg) { koerperContent() }
      composable(Hauptweg.WISSEN.weg) { wissenContent() }
      composable(Hauptweg.FREUNDE.weg) { freundeContent() }
      composable(Wege.ZIELE) { zieleContent() }
      composable(Wege.KALENDER) { kalenderContent() }
      composable(Wege.ARBEIT) { arbeitContent() }
      composable(Wege.EINSTELLUNGEN) { einstellungenContent() }
      composable(Wege.BEWEIS) { beweisContent(navController) }
    }
  }

  // Only a positive id counts as a ritual to open, so null or 0 leaves the app on the HEUTE start
  // screen.
  if (startRitual != null && startRitual > 0L) {
    // Keyed on the id, the navigation runs once per distinct value rather than on every
    // recomposition, and a new id opens another proof screen.
    LaunchedEffect(startRitual) {
      navController.navigate(Wege.beweis(startRitual))
    }
  }
}

/**
 * For any route not listed here, including null, this returns "Vorsatz".
 */
private fun titelFuer(weg: String?): String =
    when (weg) {
      Wege.ZIELE -> "Ziele"
      Wege.KALENDER -> "Kalender und Aufgaben"
      Wege.ARBEIT -> "Arbeit"
      Wege.EINSTELLUNGEN -> "Einstellungen"
      else -> "Vorsatz"
    }

/** Die Symbole der Kopfleiste. */
internal enum class Material(val symbol: ImageVector) {
  FLAG(Icons.Filled.Flag),
  CALENDAR(Icons.Filled.CalendarMonth),
  WORK(Icons.Filled.Work),
  SETTINGS(Icons.Filled.Settings),
}

/** Die Beschreibungen der Kopfleisten-Symbole für Screenreader. */
internal object Wortlaut {
  /**
   * These strings equal the titles that titelFuer gives the same routes, so each action's spoken
   * label matches its screen's title.
   */
  const val ZIELE = "Ziele"
  const val KALENDER = "Kalender und Aufgaben"
  const val ARBEIT = "Arbeit"
  const val EINSTELLUNGEN = "Einstellungen"
}

@Composable
private fun Icon(material: Material, contentDescription: String) {
  // material3.Icon is named in full because this file does not import it, so the short name refers
  // only to this private overload.
  androidx.compose.material3.Icon(imageVector = material.symbol, contentDescription = contentDescription)
}

/**
 * The proof callback receives a ritual id and turns it into a route through Wege.beweis, and the
 * food callback opens the ESSEN tab.
 */
@Composable private fun heuteContent(nav: NavController) =
    HeuteScreen(beiBeweis = { nav.navigate(Wege.beweis(it)) }, beiEssen = { nav.navigate(Hauptweg.ESSEN.weg) })

@Composable private fun essenContent() = EssenScreen()

@Composable private fun koerperContent() = KoerperScreen()

@Composable private fun wissenContent() = WissenScreen()

@Composable private fun freundeContent() = FreundeScreen()

@Composable private fun zieleContent() = ZieleScreen()

@Composable private fun kalenderContent() = KalenderScreen()

@Composable private fun arbeitContent() = ArbeitScreen()

@Composable private fun einstellungenContent() = EinstellungenScreen()

@Composable
private fun beweisContent(nav: NavController) {
  // Inside the NavHost the view model owner is this route's own back stack entry.
  val eintrag = LocalViewModelStoreOwner.current as? NavBackStackEntry
  // The argument arrives as a string, and a missing entry, a missing argument or non-numeric text
  // all become 0L: for example, "abc" yields 0.
  val ritualId = eintrag?.arguments?.getString("ritualId")?.toLongOrNull() ?: 0L
  // Finishing pops this proof entry and returns to whichever screen navigated here.
  BeweisScreen(ritualId = ritualId, beiFertig = { nav.popBackStack() })
}
