package cn.nornevo.target.utils.enums

enum class DeleteUserLimitTypesEnum {
    CARD_NUM,
    FORGET_TODO_NUM
}
