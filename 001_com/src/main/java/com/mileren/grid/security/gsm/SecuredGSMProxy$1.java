package com.mileren.grid.security.gsm;

class SecuredGSMProxy$1 {
}
