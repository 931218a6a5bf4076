/*
 * Maps each server operation to the action code string that identifies it in a request;
 * BonusDetailActivity, for example, hands es奖金明细查询 to AsyncTaskServer.
 */
package com.selvator.lock.action;

public class ActionType {

    /**
     * The fields are public static but not final, so any code can reassign a code at run time and
     * every later request that reads it will send the new value.
     */
    public static String es登录 = "2";//登录
    /**
     * Unlike the other codes, the logout code is not a plain number.
     */
    public static String es退出 = "nb02";
    public static String es修改密码 = "3";
    public static String es宣传展示 = "4";
    public static String es下订单 = "5";//会员下订单
    public static String es管理费总额查询 = "6";//会员各级管理费总额查询
    public static String es管理费明细查询 = "7";
    public static String es奖金总额查询 = "8";//查询会员奖金总额
    public static String es奖金明细查询 = "9";
    public static String es消息查询 = "10";
    public static String es订单查询 = "11";
    public static String es版本更新 = "12";
    public static String es产品获取 = "13";
    public static String es获取验证码 = "15";
    public static String es级别管理费总额列表查询 = "20";
    public static String es下级管理费贡献排行列表查询 = "21";//直接下级管理费贡献排行列表查询
    public static String es销售总额查询接口 = "22";//销售总额列表查询
    public static String es可提金额与已提金额查询 = "23";//查看金额
    public static String es申请提现 = "24";//提交提现申请
    public static String es下级销售额排行列表查询 = "25";
    public static String es银行卡信息提取 = "27";
    public static String es各级下线人员数量查询 = "28";
    public static String es账户进出帐明细查询 = "29";
    public static String es提现进度查询 = "30";//提现进度查询
    public static String es订单数量查询 = "31";//订单数量查询
    public static String es用户银行卡管理 = "32";
    public static String es订单取消 = "33";

}
