/*
 * Names the three profile fields a user can change: email, name and password.
 */
package cn.nornevo.target.utils.enums

enum class ChangeUserProfileEnum {
    ChangeEmail,
    ChangeName,
    ChangePass
}
