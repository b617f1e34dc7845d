package com.brarirex.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.brarirex.platform.LocalPhotos

/** The photo stored as [photoFile]; while [editing], buttons to choose another or remove it. */
@Composable
fun SinglePhotoPicker(photoFile: String, editing: Boolean, onPicked: (String) -> Unit, onRemove: () -> Unit) {
    val photos = LocalPhotos.current
    val image = remember(photoFile) { if (photoFile.isBlank()) null else photos.load(photoFile) }
    Row(horizontalArrangement = Arrangement.spacedBy(Space.md), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(72.dp).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            if (image != null) Image(image, contentDescription = "عکس", contentScale = ContentScale.Crop, modifier = Modifier.size(72.dp))
            else Icon(Icons.Filled.Image, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (editing) {
            Column {
                TextButton(onClick = { photos.pick()?.let(onPicked) }) { Text(if (photoFile.isBlank()) "افزودنِ عکس" else "عوض کردنِ عکس") }
                if (photoFile.isNotBlank()) TextButton(onClick = onRemove) { Text("حذفِ عکس") }
            }
        }
    }
}
