package kr.co.sysavan.pinkfongid.membership.data.source.remote.user;

import kr.co.sysavan.pinkfongid.membership.data.PidUserInfo;
import kr.co.sysavan.pinkfongid.membership.data.request.LoginRequest;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * ** 로그인 관련 ** 서버 주도 데이터만 담당합니다.
 * <p>
 * 로그인 / 로그아웃 처리
 */
public interface UserRemote {

    ///////////////////////////////////////////////////////  핑크퐁 아이디
    // 핑크퐁 아이디 로그인
    Boolean login(final LoginRequest loginRequest);

    // 핑크퐁 아이디 로그아웃
    Object logout(Continuation<? super Unit> continuation);

    // 핑크퐁 아이디 유저 정보
    PidUserInfo getUserInfo();

    // 핑크퐁 아이디 유저 정보 가져오기.
    Object fetchUserInfo(Continuation<? super PidUserInfo> continuation);

    // 핑크퐁 아이디에 로그인 돼있는지 리턴.
    boolean isLoggedIn();
}
