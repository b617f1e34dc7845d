/*
 * Draws one user's card row with the name, a role pill, a joined list of the user's features, and
 * edit and delete buttons. The buttons only write this user into the `editing` or `deleting` state
 * holder that the caller passes in.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.ui.components.Pill
import com.brarirex.ui.components.Space
import com.brarirex.ui.vm.AppUser
import com.brarirex.ui.vm.roleLabel
import com.brarirex.ui.vm.Feature

@Composable
internal fun UsersScreenCardContent(
    user: AppUser,
    editing: MutableState<AppUser?>,
    deleting: MutableState<AppUser?>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // `weight(1f)` gives the text column all the width the two icon buttons leave, which keeps
        // the buttons at the row's right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(Space.sm), verticalAlignment = Alignment.CenterVertically) {
                Text(user.name, fontWeight = FontWeight.SemiBold)
                Pill(user.roleLabel)
            }
            // Filtering `Feature.entries` rather than mapping `user.features` lists labels in the
            // enum's declaration order and skips anything not in the enum. An empty feature set
            // gives empty text.
            val features = Feature.entries.filter { it in user.features }
            Text(
                features.joinToString("، ") { it.featureLabel },
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Sets only the shared state. Any edit UI relies on the caller observing `editing`.
        IconButton(onClick = { editing.value = user }) { UsersScreenIcons.editIcon() }
        // Same pattern as edit, so deletion waits on whatever reads `deleting`.
        IconButton(onClick = { deleting.value = user }) { UsersScreenIcons.deleteIcon() }
    }
}
