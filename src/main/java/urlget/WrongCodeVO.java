/*
 * Maps a server error code string to a user-facing message; any code not listed gets a generic
 * server-error text.
 */
package urlget;

public class WrongCodeVO {

    /**
     *  返回错误代码
     */

    public static String getErrorcode(String str){
        // str must not be null, because equals is called on it; for example "1003" yields the
        // verification-code message.
        String errorcode = "";

        if(str.equals("1001")){
            errorcode = "手机号已被注册";
        }else if(str.equals("1002")){
            errorcode = "上传参数为空";
        }else if(str.equals("1003")){
            errorcode = "验证码不正确";
        }else if(str.equals("1004")){
            errorcode = "验证码未生成";
        }else{
            errorcode = "服务器错误，请稍后重试";
        }


        return errorcode;
    }

}
