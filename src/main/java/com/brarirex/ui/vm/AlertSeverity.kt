/*
 * Three alert levels; ActionCenterUi counts URGENT and WARN separately.
 */
package com.brarirex.ui.vm

enum class AlertSeverity { URGENT, WARN, INFO }
