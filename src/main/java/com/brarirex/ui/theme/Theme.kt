/*
 * Wraps content in Material 3 with one fixed light colour scheme, so every screen placed under
 * AppTheme takes its colours from Scheme.
 */
package com.brarirex.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colour roles not set here keep the lightColorScheme defaults; onSecondary and onError, for
 * example, are left to it.
 */
private val Scheme = lightColorScheme(
    primary = Color(0xFF1F5F8B),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD3E6F5),
    onPrimaryContainer = Color(0xFF0B2A40),
    secondary = Color(0xFF8B5A1F),
    secondaryContainer = Color(0xFFF5E3CC),
    onSecondaryContainer = Color(0xFF3A2208),
    tertiary = Color(0xFF2E7D5B),
    error = Color(0xFFB3261E),
    background = Color(0xFFF7F8FA),
    surface = Color.White,
    surfaceVariant = Color(0xFFE8ECF0),
    onSurfaceVariant = Color(0xFF44505C),
)

/** The program's colours and type. */
@Composable
fun AppTheme(content: @Composable () -> Unit) = MaterialTheme(colorScheme = Scheme, content = content)
