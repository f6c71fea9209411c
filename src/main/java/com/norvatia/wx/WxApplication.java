/*
 * Spring Boot entry point that scans the mapper package, registers MyBatis-Plus pagination and
 * replaces Jackson with fastjson as the JSON message converter.
 */
package com.norvatia.wx;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import java.util.List;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@SpringBootApplication
@MapperScan("com.norvatia.wx.mapper")
public class WxApplication implements WebMvcConfigurer {

    public static void main(String[] args) {
        SpringApplication.run(WxApplication.class, args);
    }

    /**
     * 分页插件
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Page queries are rewritten in the MariaDB dialect; a different database would need its
        // matching DbType here.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }

    /**
     * fastjson 输出 application/json
     */
    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        FastJsonHttpMessageConverter fastJsonConverter = new FastJsonHttpMessageConverter();
        // Restricting the converter to application/json keeps it from handling other content
        // types.
        fastJsonConverter.setSupportedMediaTypes(List.of(MediaType.APPLICATION_JSON));
        // Jackson is removed before fastjson is added, so JSON responses, ResultJSON among them,
        // are written by fastjson; extendMessageConverters runs after the default converters are
        // already in the list.
        converters.removeIf(converter -> converter instanceof MappingJackson2HttpMessageConverter);
        converters.add(fastJsonConverter);
    }
}
