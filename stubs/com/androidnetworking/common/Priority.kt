/*
 * Stand-in for Fast Android Networking's Priority (com.androidnetworking.common), which no package
 * registry here serves; written for this project. The app only asks for HIGH. Requests run one
 * at a time in the order they are made, so the priority is accepted but changes nothing.
 */
package com.androidnetworking.common

enum class Priority {
    HIGH
}
