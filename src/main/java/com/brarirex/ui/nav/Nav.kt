package com.brarirex.ui.nav

import androidx.compose.runtime.mutableStateListOf
import com.brarirex.ui.vm.CurrentAccess
import com.brarirex.ui.vm.RouteAccess

/**
 * The back stack of route strings, starting at [Routes.LOGIN]. Desk sections that have no route
 * of their own travel as "desk/<Section>"; every move is checked before it is made.
 */
class Nav {
    val stack = mutableStateListOf(Routes.LOGIN)
    val route: String get() = stack.last()

    /** The desk section the current route belongs to; the landing pane after login. */
    val section: DeskSection?
        get() = deskOnly(route) ?: deskSectionForRoute(route.substringBefore('/'))
            ?: DeskSection.Dashboard.takeIf { route == Routes.POST_LOGIN }

    fun canOpen(route: String): Boolean =
        deskOnly(route)?.allowedFor(CurrentAccess.value) ?: RouteAccess.canOpen(CurrentAccess.value, route)

    /** Opens [route] on top of the stack; refused routes leave it as it is. */
    fun go(route: String): Boolean = canOpen(route).also { if (it) stack.add(route) }

    /** Opens a desk section from the side list, replacing what the pane showed. */
    fun open(section: DeskSection) {
        val route = routeOf(section)
        if (canOpen(route)) { stack.clear(); stack.add(Routes.POST_LOGIN); if (route != Routes.POST_LOGIN) stack.add(route) }
    }

    fun back() { if (stack.size > 1) stack.removeAt(stack.lastIndex) }

    /** After login the desk; after logout the login again. */
    fun reset(route: String) { stack.clear(); stack.add(route) }

    companion object {
        private const val DESK = "desk/"
        private val ROUTES = Routes::class.java.declaredFields
            .filter { it.type == String::class.java }.map { it.get(null) as String }

        fun deskOnly(route: String): DeskSection? =
            if (route.startsWith(DESK)) DeskSection.entries.firstOrNull { it.name == route.removePrefix(DESK) } else null

        fun routeOf(section: DeskSection): String =
            if (section == DeskSection.Dashboard) Routes.POST_LOGIN
            else ROUTES.firstOrNull { deskSectionForRoute(it) == section } ?: DESK + section.name
    }
}
